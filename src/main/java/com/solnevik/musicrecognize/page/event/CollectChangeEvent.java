/*
 * Carries a collected-or-not flag together with the song result it refers to, as a plain event
 * object.
 */
package com.solnevik.musicrecognize.page.event;

import com.solnevik.musicrecognize.page.javabean.MusicResult;

public class CollectChangeEvent
{
    public boolean collect;
    public MusicResult result;

    public CollectChangeEvent(boolean collect, MusicResult result)
    {
        this.collect = collect;
        this.result = result;
    }
}
