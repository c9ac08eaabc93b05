package app.home;

import result.CallbackResult;
import result.ResultCallback;

public final class ResultCastConsumer implements ResultCallback {
   public ResultCastConsumer() {}

   /**
    * A null value passes the cast; any other non-CallbackResult throws ClassCastException.
    */
   @Override
   public final void onResult(Object value) {
      // The result is only type-checked; it is otherwise ignored.
      CallbackResult result = (CallbackResult) value;
   }

   public ResultCastConsumer(int i) {}
}
