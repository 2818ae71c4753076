package com.tencent.bugly.symtabtool.proguard;

import java.io.Closeable;

/**
 * A response whose close hands its connection back.
 */
interface CloseableResponse extends ResponseMessage, Closeable
{
}
