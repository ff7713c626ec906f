package com.elvezo.hi.gngcare.fit;

/**
 * Title : Google Fit 데이터 변환 유틸
 */
public class FitUtil {
    /**
     * Google Fit 값 문자열을 숫자로 변환
     * @param value 값 문자열 (예: "1234", "12.5")
     * @return 숫자 값
     * @throws NumberFormatException 숫자가 아닌 경우
     */
    public static float getFloat(String value) throws NumberFormatException {
        // Surrounding whitespace is accepted. Null throws NullPointerException rather than
        // NumberFormatException.
        return Float.parseFloat(value);
    }
}
