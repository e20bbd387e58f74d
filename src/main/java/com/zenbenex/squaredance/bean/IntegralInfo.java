package com.zenbenex.squaredance.bean;

/**
 * IntegralJson 的 data；没有调用方读取其中的字段
 */
public class IntegralInfo {
}
