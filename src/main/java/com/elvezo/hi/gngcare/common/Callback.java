/*
 * Wraps a public method, found by name and parameter types, so it can be invoked reflectively
 * later. Each execute pushes this callback on a per-thread stack for the call's duration and pops
 * it in finally, even when the call fails.
 */
package com.elvezo.hi.gngcare.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Stack;

public class Callback {
    private final boolean mDebug = false;

    Method _method;
    Object _o;
    Map _data;

    public Callback(Object obj, String name, Class<?>... parameterTypes) {
        try {

            _o = obj;

            // A Class argument selects a method of that class, which suits static methods, since
            // invoke ignores the receiver for those.
            if (obj instanceof Class) {
                _method = ((Class) obj).getMethod(name, parameterTypes);
            } else {
                _method = obj.getClass().getMethod(name, parameterTypes);
            }

        }catch(NoSuchMethodException | NullPointerException e) {
            CommonInfo.printDebugInfo(e);
        }
        catch(Throwable e) {
        }
    }

    static ThreadLocal<Stack<Callback>> _thLocal = new ThreadLocal<Stack<Callback>>();

    public Object execute(Object... objects) {

        Stack<Callback> stack = _thLocal.get();
        if(stack == null) {
            stack = new Stack<>();
            _thLocal.set(stack);
        }

        stack.push(this);

        Object rt = null;
        try {

            // Reflection failures are logged and give null, the same result as a void method.
            rt = _method.invoke(_o, objects);

        } catch (IllegalAccessException | InvocationTargetException e) {
            CommonInfo.printDebugInfo(e);
        } finally {
            stack.pop();
        }

        return rt;
    }

    public void setData(Map data) {
        _data = data;
    }

    public Map getData() {
        return _data;
    }

    public Method getMethod() {
        return _method;
    }

    public String toString() {
        return _method.getName();
    }
}
