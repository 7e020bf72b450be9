/*
 * Delivers process lifecycle events to AppOpenManager: only ON_START is forwarded, to onStart, and
 * only on the specific-event pass when any given logger approves the call.
 */
package pixel.art.paint.color.by.number.draw.ad;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    final AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
      mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
        boolean onAny, MethodCallsLogger logger) {
      boolean hasLogger = logger != null;
      // AppOpenManager has no ON_ANY handler, so the ON_ANY pass does nothing.
      if (onAny) {
        return;
      }
      switch (event) {
        case ON_START: {
          if (!hasLogger || logger.approveCall("onStart", 1)) {
            mReceiver.onStart();
          }
          return;
        }
      }
    }
  }
