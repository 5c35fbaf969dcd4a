package com.huawei.agconnect.appmessaging.internal;

/**
 * The trigger interface under the name this version's callers use; the enum and method are in
 * Triggers
 */
public interface EventTrigger extends Triggers {
}
