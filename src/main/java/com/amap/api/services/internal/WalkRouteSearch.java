/*
 * Runs walking route searches either on the calling thread or asynchronously, through
 * WalkRouteTask on a TaskExecutor thread. The synchronous path validates the query and requests on
 * a clone. The async path posts its outcome through the shared handler to the stored listener.
 */
package com.amap.api.services.internal;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.interfaces.RouteSearchBridge;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;

public class WalkRouteSearch
  implements RouteSearchBridge
{
  /**
   * WalkRouteTask reads these when it finishes, so the listener stored by then receives the
   * result.
   */
  Handler handler;
  RouteSearchListener routeListener;
  private Context context;

  public WalkRouteSearch(Context context)
  {
    this.context = context.getApplicationContext();
    handler = HandlerHolder.getHandler();
  }

  private static boolean isValidFromAndTo(RouteSearch.FromAndTo fromAndTo) {
    return (fromAndTo != null) && (fromAndTo.getFrom() != null) && (fromAndTo.getTo() != null);
  }

  public final WalkRouteResult calculateWalkRoute(RouteSearch.WalkRouteQuery query)
    throws AMapException
  {
    try
    {
      SdkInitializer.init(context);
      if (query == null)
      {
        throw new AMapException("无效的参数 - IllegalArgumentException");
      }
      if (!isValidFromAndTo(query.getFromAndTo()))
      {
        throw new AMapException("无效的参数 - IllegalArgumentException");
      }
      // The request and the result use this clone rather than the caller's query object.
      RouteSearch.WalkRouteQuery queryCopy = query.clone();
      WalkRouteResult result = (WalkRouteResult)new WalkRouteCalculator(context, queryCopy).request();
      if (result != null)
        result.setWalkQuery(queryCopy);
      return result;
    }
    catch (AMapException e)
    {
      ErrorLogger.log(e, "RouteSearch", "calculateWalkRoute");
      // Rethrown unchanged so that WalkRouteTask can read its error code.
      throw e;
    }
  }

  @Override
  public final void calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery query)
  {
    try
    {
      TaskExecutor.getInstance().execute(new WalkRouteTask(this, query));
      return;
    }
    catch (Throwable t)
    {
      // A failure to submit the task is only logged, and no listener callback follows.
      ErrorLogger.log(t, "RouteSearch", "calculateWalkRouteAsyn");
    }
  }

  @Override
  public final void setRouteListener(RouteSearchListener listener)
  {
    routeListener = listener;
  }
}
