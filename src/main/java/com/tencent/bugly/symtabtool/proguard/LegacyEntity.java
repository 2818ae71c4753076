package com.tencent.bugly.symtabtool.proguard;

/**
 * The old form of a response entity, only passed on by HttpResponseProxy.
 */
interface LegacyEntity
{
}
