/*
 * Drives the larger home-screen widget. Its two panels, chosen from stored widget data, show
 * either a day count with the momWeight value or child height and weight values with percentages.
 * It adds a measure button and a contents button, each launching MainActivity with its own intent
 * action. onUpdate pushes only the bare layout. onReceive, after the superclass dispatch, gathers
 * every instance of this provider and passes them to init. init selects panel and empty-state
 * views, fills in defaults for null fields, wires the four click targets through
 * getStartAppIntent, and pushes one RemoteViews to all ids.
 */
package com.elvezo.hi.gngcare.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.common.WidgetData;
import com.elvezo.hi.gngcare.ui.MainActivity;

public class GngWidgetProvider4x extends AppWidgetProvider {

    /**
     * These actions are set on the launch intents for callType 1, 2 and 3, so MainActivity's
     * incoming intent shows which button was tapped.
     */
    public static final String ACTION_WIDGET_CALL_TYPE_1 = "ACTION_WIDGET_CALL_TYPE_1";
    public static final String ACTION_WIDGET_CALL_TYPE_2 = "ACTION_WIDGET_CALL_TYPE_2";
    public static final String ACTION_WIDGET_CALL_TYPE_3 = "ACTION_WIDGET_CALL_TYPE_3";

    private final boolean mDebug = false;
    private final boolean mShowLog = false;
    private final String TAG = "";

    public GngWidgetProvider4x() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            // The fresh layout carries no text or click targets. init supplies both.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x);
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first, so any onUpdate it triggers pushes the bare layout before
        // init fills it in.
        super.onReceive(context, intent);

        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // 현재 위젯의 인스턴스 아이디들을 구한다.
            ComponentName currentWidget = new ComponentName(context, getClass());
            // The ids are taken from the manager for this class, not the intent, so every placed
            // instance is refreshed.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(currentWidget);
            init(context, appWidgetManager, widgetIds);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * 연동했을 경우와 하지 않았을 경우 위젯을 표시한다.
     */
    private void init(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Null data gives panel 1 with its no-data view. birthYn "Y" in any case gives panel 2.
        // Any other birthYn, including null, gives panel 1 with values.
        WidgetData data = CommonInfo.getWidgetData(context);
        boolean isNoData = true;
        boolean isState2 = false;

        if (data != null) {
            if (data.birthYn != null && data.birthYn.equalsIgnoreCase("Y")) {
                isState2 = true;
            }

            isNoData = false;
        }

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x);

        // A panel tap uses callType 0, which resolves to a plain ACTION_MAIN launch.
        updateViews.setOnClickPendingIntent(R.id.widget_state1_layout, getStartAppIntent(context, 0));
        updateViews.setOnClickPendingIntent(R.id.widget_state2_layout, getStartAppIntent(context, 0));

        // The measure button's action depends on the visible panel. Panel 1 sends type 1 and panel
        // 2 sends type 2, so the same button leads to different handling.
        if (!isState2) {
            updateViews.setOnClickPendingIntent(R.id.widget_measure_weight, getStartAppIntent(context, 1));
        } else {
            updateViews.setOnClickPendingIntent(R.id.widget_measure_weight, getStartAppIntent(context, 2));
        }

        // The contents button always sends type 3, whatever the panel state.
        updateViews.setOnClickPendingIntent(R.id.widget_view_contents, getStartAppIntent(context, 3));

        updateViews.setViewVisibility(R.id.widget_state1_layout, isState2 ? View.GONE : View.VISIBLE);
        updateViews.setViewVisibility(R.id.widget_state2_layout, isState2 ? View.VISIBLE : View.GONE);

        // The no-data and value views of both panels are switched together, including the panel
        // that is hidden.
        updateViews.setViewVisibility(R.id.widget_state1_nodata, isNoData ? View.VISIBLE : View.GONE);
        updateViews.setViewVisibility(R.id.widget_state1_left_layout, isNoData ? View.GONE : View.VISIBLE);
        updateViews.setViewVisibility(R.id.widget_state2_nodata, isNoData ? View.VISIBLE : View.GONE);
        updateViews.setViewVisibility(R.id.widget_state2_left_layout, isNoData ? View.GONE : View.VISIBLE);

        if (!isState2) {
            // Defaults remain when data is missing or a field is null. A null momWeight shows
            // "0kg", and a null birthDate leaves the day count at 0.
            String weight = "0kg";
            int dDay = 0;
            if (!isNoData) {
                if (data.birthDate != null) {
                    dDay = CommonInfo.getWidgetDDay(data.birthDate);
                }

                if (data.momWeight != null) weight = data.momWeight;
            }

            updateViews.setTextViewText(R.id.widget_state1_dday_text, context.getString(R.string.widget_dday_p1, dDay));
            updateViews.setTextViewText(R.id.widget_state1_weight_text, weight);
        } else {
            // Each child field falls back on its own. For example, a present chlWeight with a null
            // chlWeightPer shows its weight next to "0%".
            String height1 = "0cm";
            String percent1 = "0%";
            String weight1 = "0kg";
            String percent2 = "0%";

            if (!isNoData) {
                if (data.chlHeight != null) height1 = data.chlHeight;
                if (data.chlHeightPer != null) percent1 = data.chlHeightPer;

                if (data.chlWeight != null) weight1 = data.chlWeight;
                if (data.chlWeightPer != null) percent2 = data.chlWeightPer;
            }

            updateViews.setTextViewText(R.id.widget_state2_height_text1, height1);
            updateViews.setTextViewText(R.id.widget_state2_height_text2, percent1);
            updateViews.setTextViewText(R.id.widget_state2_weight_text1, weight1);
            updateViews.setTextViewText(R.id.widget_state2_weight_text2, percent2);
        }

        // The same RemoteViews is pushed to every id, so all instances show identical content and
        // click targets.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    /**
     * callType maps 1, 2 and 3 to the matching custom action. Any other value, such as 0, falls
     * back to ACTION_MAIN.
     */
    private PendingIntent getStartAppIntent(Context context, int callType) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, MainActivity.class));

        if (callType == 1) {
            intent.setAction(ACTION_WIDGET_CALL_TYPE_1);
        } else if (callType == 2) {
            intent.setAction(ACTION_WIDGET_CALL_TYPE_2);
        } else if (callType == 3) {
            intent.setAction(ACTION_WIDGET_CALL_TYPE_3);
        } else {
            intent.setAction(Intent.ACTION_MAIN);
        }

        // Every PendingIntent uses request code 0, so the intents stay distinct only because their
        // actions differ. Two buttons given the same action would share one PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void printLog(String msg) {
    }
}
