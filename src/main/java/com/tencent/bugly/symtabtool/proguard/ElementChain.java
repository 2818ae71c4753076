package com.tencent.bugly.symtabtool.proguard;

/**
 * Adds nothing to ElementGroup; the elements are passed on unchanged.
 */
class ElementChain extends ElementGroup
{
    ElementChain(Element ...progGuards)
    {
        super(progGuards);
    }
}
