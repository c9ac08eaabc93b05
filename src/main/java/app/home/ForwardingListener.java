package app.home;

import event.EventSource;

import listener.EventListener;

public final class ForwardingListener implements EventListener {
   public final HomeFragment fragment;

   public ForwardingListener(HomeFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Any event, whatever its source, reloads the fragment's data with argument 0.
    */
   @Override
   public final void onEvent(EventSource source) {
      this.fragment.loadData(0);
   }
}
