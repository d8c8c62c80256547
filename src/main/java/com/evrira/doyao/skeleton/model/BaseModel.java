/*
 * Serializable base class whose fixed serialVersionUID keeps its serialized form stable across
 * edits.
 */
package com.evrira.doyao.skeleton.model;

import java.io.Serializable;

/**
 * 每个Model类都实现{@link Serializable}接口。
 */

public class BaseModel implements Serializable {

    private static final long serialVersionUID = -449234165043167361L;
}
