/*
 * Carries one walk query to a background thread, runs the synchronous search there and hands the
 * outcome to the search's handler.
 */
package com.amap.api.services.internal;

import android.os.Bundle;
import android.os.Message;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

final class WalkRouteTask
  implements Runnable
{
  final RouteSearch.WalkRouteQuery query;
  final WalkRouteSearch routeSearch;

  WalkRouteTask(WalkRouteSearch routeSearch, RouteSearch.WalkRouteQuery query)
  {
    this.routeSearch = routeSearch;
    this.query = query;
  }

  // Runs the search and always posts the result and error code to the handler
  @Override
  public final void run()
  {
    Message message = HandlerHolder.getHandler().obtainMessage();
    message.what = 102;
    message.arg1 = 1;
    Bundle bundle = new Bundle();
    WalkRouteResult result = null;
    try
    {
      // On success the code is 1000, and the return still runs the finally block before leaving.
      result = routeSearch.calculateWalkRoute(query);
      bundle.putInt("errorCode", 1000);
      return;
    }
    catch (AMapException e)
    {
      // result is still null here, so the posted bundle holds a null result with the exception's
      // code.
      bundle.putInt("errorCode", e.getErrorCode());
      return;
    }
    finally
    {
      // The listener is read now, not when the task was created.
      message.obj = routeSearch.routeListener;
      bundle.putParcelable("result", result);
      message.setData(bundle);
      routeSearch.handler.sendMessage(message);
    }
  }
}
