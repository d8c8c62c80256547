/*
 * Declares a callback that runs with one string argument.
 */
package com.evrira.doyao.skeleton.utils;

public interface RunnableExt {
    public void run(String s);
}
