/*
 * Empty Serializable class with no fields or methods; only its type carries meaning.
 */
package com.evrira.doyao.skeleton.task.model;

import java.io.Serializable;

public class AdmiredHistory implements Serializable {
}
