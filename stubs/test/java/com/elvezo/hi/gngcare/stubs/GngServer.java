/*
 * Stand-in for the GNG API server (GngProtocol's COMMERCIAL_SECURE_URL + "/api/app/..."), which is not here.
 * It serves on 127.0.0.1 (ephemeral port) the paths that the app's handlers call, with the JSON keys of the
 * app's own Req/Res classes, and works on what it holds: members seeded by the start and the tests (CI, PIN,
 * names, pregnancy or birth, children), the PIN check with a failure count up to a lock, session tokens that
 * expire (StateCode 4) and refresh tokens that renew them, stored mother weights, child growth records, steps
 * and push settings. Getinfomation answers from `info`, which a test may change. pointApp() points the app at
 * it; call it before the Application is created (a Robolectric test: in @BeforeClass).
 */
package com.elvezo.hi.gngcare.stubs;

import com.elvezo.hi.gngcare.network.protocol.*;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class GngServer {
    public static final int MAX_FAIL = 5;
    private static final String DAY = "yyyyMMdd";

    public static class Growth {
        public String regType;
        public double weight, height, headCm;
    }

    public static class Member {
        public String ci, pin, momName, chlName;
        public String birthChlYn = "N";          // "N": 임신 중, "Y": 출산
        public String chlDate;                   // 출산 예정일 또는 출생일 (yyyyMMdd)
        public double heightCm = 160, baseWeight = 55;
        public List<String> chlSns = new ArrayList<>();
        public int failCount;
        public String sessionToken, refreshToken;
        public long sessionExpires;
        public final List<Double> weights = new ArrayList<>();
        public final List<String> weightRegTypes = new ArrayList<>();
        public final Map<String, List<Growth>> growth = new ConcurrentHashMap<>();
        public final Map<String, Integer> steps = new TreeMap<>();
        public String pushToken, pushYn, osType, osVersion;
    }

    public final Map<String, Member> members = new ConcurrentHashMap<>();
    /** Getinfomation 의 설정 (GetInfoRes 의 키) */
    public final GetInfoRes.GetInfoResult info = new GetInfoRes.GetInfoResult();
    public long sessionTtlMs = TimeUnit.HOURS.toMillis(1);
    /** 이 경로(예: "member/login")를 망가뜨린다: failStatus 200 이면 읽을 수 없는 본문, 아니면 그 HTTP 상태 */
    public volatile String failPath;
    public volatile int failStatus;

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer mServer;
    private int mGrowthSn;

    public GngServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api/app/", this::serve);
        mServer.start();
        info.joinUrl = url() + "/join";
        info.loginUrl = url() + "/main";
        info.findPwdUrl = url() + "/pwd";
        info.appVersion = "1.0.0";
        info.checkStatus = "N";
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** GngProtocol.COMMERCIAL_SECURE_URL (GngProtocol 생성 시 읽는 설정)을 이 서버로 바꾼다. */
    public GngServer pointApp() throws ReflectiveOperationException {
        Field f = GngProtocol.class.getDeclaredField("COMMERCIAL_SECURE_URL");
        f.setAccessible(true);
        f.set(null, url());
        return this;
    }

    public Member addMember(String ci, String pin) {
        Member m = new Member();
        m.ci = ci;
        m.pin = pin;
        m.refreshToken = UUID.randomUUID().toString();
        members.put(ci, m);
        return m;
    }

    public void expireSession(String ci) {
        members.get(ci).sessionExpires = 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/app/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] out;
        int status = 200;
        if (path.equals(failPath)) {
            status = failStatus;
            out = (status == 200 ? "<html>점검 중</html>" : "").getBytes(StandardCharsets.UTF_8);
        } else {
            GngRes res;
            try {
                synchronized (this) { res = answer(path, body); }
            } catch (JsonParseException | NumberFormatException | NullPointerException e) {
                res = fail(new GngRes(), 1, "잘못된 요청입니다.");
            }
            if (res == null) status = 404;
            out = res == null ? new byte[0] : mGson.toJson(res).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private <T> T req(String body, Class<T> c) {
        return mGson.fromJson(body, c);
    }

    private static <T extends GngRes> T fail(T res, int code, String message) {
        res.StateCode = code;
        res.StateMessage = message;
        return res;
    }

    private static <T extends GngRes> T ok(T res) {
        res.StateCode = 0;
        res.StateMessage = "성공";
        return res;
    }

    /** 세션 토큰 검사: 회원과 유효한 토큰이면 회원, 아니면 res 에 오류(StateCode 1 / 4)를 넣고 null */
    private Member auth(String ci, String token, GngRes res) {
        Member m = ci == null ? null : members.get(ci);
        if (m == null) fail(res, 1, "회원 정보가 없습니다.");
        else if (token == null || !token.equals(m.sessionToken) || System.currentTimeMillis() > m.sessionExpires) {
            fail(res, 4, "세션이 만료되었습니다.");
            return null;
        }
        return m;
    }

    private String newSession(Member m) {
        m.sessionToken = UUID.randomUUID().toString();
        m.sessionExpires = System.currentTimeMillis() + sessionTtlMs;
        m.refreshToken = UUID.randomUUID().toString();
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(m.sessionExpires));
    }

    private GngRes answer(String path, String body) {
        switch (path) {
            case "setting/Getinfomation": {
                GetInfoRes res = new GetInfoRes();
                if (!"AOS".equals(req(body, GetInfoReq.class).osType)) return fail(res, 1, "지원하지 않는 OS 입니다.");
                res.Result = info;
                return ok(res);
            }
            case "member/login": return login(req(body, LoginReq.class));
            case "member/refreshToken": {
                RefreshTokenReq q = req(body, RefreshTokenReq.class);
                RefreshTokenRes res = new RefreshTokenRes();
                Member m = q.memberCI == null ? null : members.get(q.memberCI);
                if (m == null || q.refreshToken == null || !q.refreshToken.equals(m.refreshToken))
                    return fail(res, 1, "다시 로그인해 주세요.");
                res.Result = new RefreshTokenRes.RefreshTokenResult();
                res.Result.tokenExpirationDate = newSession(m);
                res.Result.sessionToken = m.sessionToken;
                res.Result.refreshToken = m.refreshToken;
                return ok(res);
            }
            case "setting/SetSetting": {
                SetSettingReq q = req(body, SetSettingReq.class);
                SetSettingRes res = new SetSettingRes();
                Member m = auth(q.memberCI, q.sessionToken, res);
                if (m == null) return res;
                m.pushToken = q.pushToken;
                m.pushYn = q.pushYn;
                m.osType = q.osType;
                m.osVersion = q.osVersion;
                return ok(res);
            }
            case "main/MemberWeightInfo": {
                GetWeightInfoReq q = req(body, GetWeightInfoReq.class);
                GetWeightInfoRes res = new GetWeightInfoRes();
                Member m = auth(q.memberCI, q.sessionToken, res);
                if (m == null) return res;
                res.Result = new GetWeightInfoRes.GetWeightInfoResult();
                res.Result.momName = m.momName;
                res.Result.chlName = m.chlName;
                res.Result.birthChlYn = m.birthChlYn;
                return ok(res);
            }
            case "main/SetMemberWeight": return setWeight(req(body, SetWeightReq.class));
            case "main/SetChlWeight_V2": {
                SetChlWeightReq q = req(body, SetChlWeightReq.class);
                SetChlWeightRes res = new SetChlWeightRes();
                Member m = auth(q.memberCI, q.sessionToken, res);
                if (m == null) return res;
                if (!m.chlSns.contains(q.chlSn)) return fail(res, 1, "자녀 정보가 없습니다.");
                Growth g = new Growth();
                g.regType = q.regType;
                g.weight = given(q.chlWeight);
                g.height = given(q.chlHeight);
                g.headCm = given(q.chlHeadcm);
                m.growth.computeIfAbsent(q.chlSn, k -> new ArrayList<>()).add(g);
                res.Result = new SetChlWeightRes.SetChlWeightResult();
                res.Result.growthSn = String.valueOf(++mGrowthSn);
                res.Result.chlSn = q.chlSn;
                return ok(res);
            }
            case "main/SetMemberStep": {
                SetStepReq q = req(body, SetStepReq.class);
                SetStepRes res = new SetStepRes();
                Member m = auth(q.memberCI, q.sessionToken, res);
                if (m == null) return res;
                for (String item : q.stepData.split(",")) {          // "걸음수|yyyyMMddHH0000,..."
                    String[] v = item.split("\\|");
                    m.steps.put(v[1], Integer.parseInt(v[0]));
                }
                res.Result = new SetStepRes.SetStepResult();
                res.Result.rsCode = "0";
                return ok(res);
            }
            case "main/WidgetInfo": return widget(req(body, GetWidgetInfoReq.class));
        }
        return null;
    }

    private LoginRes login(LoginReq q) {
        LoginRes res = new LoginRes();
        res.Result = new LoginRes.LoginResult();
        Member m = q.memberCI == null ? null : members.get(q.memberCI);
        if (m == null) return fail(res, 1, "회원 정보가 없습니다.");
        res.Result.joinUrl = info.joinUrl;
        if ((q.sessionToken == null && !"PIN".equals(q.loginType))
                || (q.sessionToken != null && !q.sessionToken.equals(m.sessionToken))) {
            res.Result.rsCode = "1";                                  // 세션 토큰 갱신 필요
            return fail(res, 1, "인증 정보가 올바르지 않습니다.");
        }
        if (q.sessionToken != null && System.currentTimeMillis() > m.sessionExpires)
            return fail(res, 4, "세션이 만료되었습니다.");
        if ("PIN".equals(q.loginType)) {
            if (m.failCount < MAX_FAIL && !m.pin.equals(q.passwd)) m.failCount++;
            if (m.failCount >= MAX_FAIL || !m.pin.equals(q.passwd)) {
                res.Result.rsCode = "2";
                res.Result.failCount = String.valueOf(m.failCount);
                return fail(res, 1, "비밀번호가 일치하지 않습니다.");
            }
            m.failCount = 0;
        }
        res.Result.rsCode = "0";
        res.Result.tokenExpirationDate = newSession(m);
        res.Result.sessionToken = m.sessionToken;
        res.Result.refreshToken = m.refreshToken;
        res.Result.loginOkUrl = info.loginUrl;
        return ok(res);
    }

    private static long daysFromToday(String day) {
        try {
            long today = new SimpleDateFormat(DAY).parse(new SimpleDateFormat(DAY).format(new Date())).getTime();
            return TimeUnit.MILLISECONDS.toDays(new SimpleDateFormat(DAY).parse(day).getTime() - today);
        } catch (java.text.ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** An empty value is not given: 0. */
    private static double given(String v) {
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static String kg(double v) {
        return String.format("%.1f", v);
    }

    /** 체중 저장 후 판정: 임신 중이면 주수에 따른 권장 증가량(IOM, 임신 전 BMI 기준), 출산 후면 BMI 등급 */
    private SetWeightRes setWeight(SetWeightReq q) {
        SetWeightRes res = new SetWeightRes();
        Member m = auth(q.memberCI, q.sessionToken, res);
        if (m == null) return res;
        double w = Double.parseDouble(q.momWeight), h2 = Math.pow(m.heightCm / 100, 2);
        m.weights.add(w);
        m.weightRegTypes.add(q.regType);
        SetWeightRes.SetWeightResult r = res.Result = new SetWeightRes.SetWeightResult();
        r.memberName = m.momName;
        r.birthChlYn = m.birthChlYn;
        r.nowWeight = kg(w);
        if ("N".equals(m.birthChlYn)) {
            long week = Math.max(0, Math.min(40, 40 - daysFromToday(m.chlDate) / 7));
            double bmi = m.baseWeight / h2;
            double[] total = bmi < 18.5 ? new double[]{12.5, 18} : bmi < 25 ? new double[]{11.5, 16}
                    : bmi < 30 ? new double[]{7, 11.5} : new double[]{5, 9};
            double min = m.baseWeight + total[0] * week / 40, max = m.baseWeight + total[1] * week / 40;
            r.motherPeriodWeek = String.valueOf(week);
            r.kgKind = w < min ? "부족" : w > max ? "초과" : "권장";
            r.mnWeight = kg(min);
            r.mmWeight = kg(max);
            r.comment1 = "임신 " + week + "주 권장 체중은 " + r.mnWeight + "~" + r.mmWeight + "kg 입니다.";
        } else {
            double bmi = w / h2;
            r.motherPeriodWeek = String.valueOf(-daysFromToday(m.chlDate) / 7);
            r.bmiKind = bmi < 18.5 ? "저체중군" : bmi < 23 ? "정상체중군" : bmi < 25 ? "과체중군" : "비만군";
            r.mnWeight = kg(18.5 * h2);
            r.mmWeight = kg(22.9 * h2);
            r.comment1 = "BMI " + String.format("%.1f", bmi) + " (" + r.bmiKind + ")";
        }
        r.comment2 = "현재 체중 " + r.nowWeight + "kg";
        return ok(res);
    }

    /** 자녀의 최근 기록이 이 서버의 모든 자녀 최근 기록 가운데 몇 % 이상인지 */
    private String percentile(Growth g, boolean height) {
        int below = 0, all = 0;
        for (Member o : members.values())
            for (List<Growth> list : o.growth.values()) {
                Growth last = list.get(list.size() - 1);
                all++;
                if ((height ? last.height : last.weight) <= (height ? g.height : g.weight)) below++;
            }
        return (100 * below / all) + "%";
    }

    private GetWidgetInfoRes widget(GetWidgetInfoReq q) {
        GetWidgetInfoRes res = new GetWidgetInfoRes();
        Member m = auth(q.memberCI, q.sessionToken, res);
        if (m == null) return res;
        GetWidgetInfoRes.GetWidgetInfoResult r = res.Result = new GetWidgetInfoRes.GetWidgetInfoResult();
        r.chlExistYn = m.birthChlYn;
        r.chlDate = m.chlDate;
        if (!m.weights.isEmpty()) r.momWeight = kg(m.weights.get(m.weights.size() - 1)) + "kg";
        List<Growth> list = m.chlSns.isEmpty() ? null : m.growth.get(m.chlSns.get(0));
        if (list != null) {
            Growth g = list.get(list.size() - 1);
            r.chlWeight = kg(g.weight) + "kg";
            r.chlHeight = kg(g.height) + "cm";
            r.chlWeightPer = percentile(g, false);
            r.chlHeightPer = percentile(g, true);
        }
        return ok(res);
    }
}
