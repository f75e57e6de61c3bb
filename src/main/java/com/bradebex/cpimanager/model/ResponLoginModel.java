package com.bradebex.cpimanager.model;

/**
 * Reply of a login-service call: the same envelope as a POST reply, its "Data" a LoginModel or a
 * Boolean.
 */
public class ResponLoginModel<T> extends PostResponModel<T> {
}
