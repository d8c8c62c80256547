/*
 * Qualifier that separates the two-minute AsyncHttpClient binding from the unqualified default
 * client.
 */
package com.evrira.doyao.skeleton.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Target({
        ElementType.FIELD,
        ElementType.PARAMETER,
        ElementType.METHOD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface LongTimeout {
}
