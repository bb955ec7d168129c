package com.security.manager.model;

/**
 * The type of AppState.holder, which nothing reads or sets: it has no members.
 */
public class Holder {
}
