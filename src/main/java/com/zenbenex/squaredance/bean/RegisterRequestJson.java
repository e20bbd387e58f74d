package com.zenbenex.squaredance.bean;

/**
 * 通用的状态返回 {Code, Message, RequestId, data{mno}}，即 JsonResInfo
 */
public class RegisterRequestJson extends JsonResInfo {
}
