/*
 * Looks up three view ids by name at runtime through ResourceLookup: a progress text, a progress
 * bar and a title. Each lookup initialises ResourceLookup with the given context first.
 */
package com.belsavel.core.ui;

import android.content.Context;

import com.belsavel.core.resource.ResourceLookup;

public final class ResourceIds {
  public static int progressTextId(Context ctx) {
    ResourceLookup.init(ctx);
    return ResourceLookup.getId("umeng_common_progress_text");
  }

  public static int progressBarId(Context ctx) {
    ResourceLookup.init(ctx);
    return ResourceLookup.getId("umeng_common_progress_bar");
  }

  public static int titleId(Context ctx) {
    ResourceLookup.init(ctx);
    return ResourceLookup.getId("umeng_common_title");
  }
}
