package com.baidu.skeleton.net;

import com.evrira.doyao.skeleton.http.ApiSetResponse;

/**
 * One page of a list reply: {@code total_num} and {@code list}, as the program's set response.
 */
public class PageData<T> extends ApiSetResponse<T> {
}
