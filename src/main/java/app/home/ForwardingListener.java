/*
 * Refresh listener that ignores the RefreshLayout it is given and, on every pull-to-refresh, calls
 * loadRecommendArticles(0) on the HomeFragment supplied at construction.
 */
package app.home;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class ForwardingListener implements OnRefreshListener {
   public final HomeFragment fragment;

   public ForwardingListener(HomeFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onRefresh(RefreshLayout source) {
      this.fragment.loadRecommendArticles(0);
   }
}
