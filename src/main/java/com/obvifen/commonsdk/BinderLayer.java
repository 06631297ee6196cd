package com.obvifen.commonsdk;

/**
 * What the common SDK hands each plugin on onCreate.
 */
public class BinderLayer {
}
