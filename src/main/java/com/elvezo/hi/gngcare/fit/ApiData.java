package com.elvezo.hi.gngcare.fit;

/**
 * Title : Google Fit 요청 결과 전달
 */
public class ApiData {
    /**
     * next is called on success; failed carries no error detail.
     */
    public interface OnResultListener {
        void next(Object data);
        void failed();
    }
}
