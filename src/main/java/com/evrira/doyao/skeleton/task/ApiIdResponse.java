package com.evrira.doyao.skeleton.task;

/**
 * The {id} answer of calls that create something, e.g. student/taskResult/newId.
 */
public class ApiIdResponse {
    private long id;

    public long getId() {
        return id;
    }
}
