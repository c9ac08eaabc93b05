package app.home;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ResultCastConsumer implements ActivityResultCallback {
   public ResultCastConsumer() {}

   /**
    * A null value passes the cast; any other non-ActivityResult throws ClassCastException.
    */
   @Override
   public final void onActivityResult(Object value) {
      // The result is only type-checked; it is otherwise ignored.
      ActivityResult result = (ActivityResult) value;
   }
}
