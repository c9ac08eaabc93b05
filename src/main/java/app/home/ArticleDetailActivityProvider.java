/*
 * Wraps ArticleDetailActivity.provide() as a no-argument Kotlin function, calling it again on
 * every invoke and keeping no result.
 */
package app.home;

import com.belrorix.android.ui.ArticleDetailActivity;

import kotlin.jvm.functions.Function0;

public final class ArticleDetailActivityProvider implements Function0 {
   public ArticleDetailActivityProvider() {}

   @Override
   public final Object invoke() {
      return ArticleDetailActivity.provide();
   }
}
