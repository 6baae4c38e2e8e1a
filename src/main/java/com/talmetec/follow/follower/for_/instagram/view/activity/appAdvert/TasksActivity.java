/*
 * Lists orders the user can perform, each tied to an app package, in a RecyclerView with
 * swipe-to-refresh and a coin balance in the toolbar. onCreate sets up the views and stores a
 * price configuration through Prices. Each onResume reloads both the order list and the coin
 * count, while a swipe reloads only the list. The list comes from a Retrofit call with the stored
 * token; orders whose package is already on the device are dropped, the rest are reversed and
 * handed to a fresh TasksAdapter. An empty order array or a response code of "2" swaps the list
 * for the empty layout.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.appAdvert;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.model.Orders;
import com.talmetec.follow.follower.for_.instagram.model.OrdersToPerform;
import com.talmetec.follow.follower.for_.instagram.model.PricesModel;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.Prices;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.utils.view.CoinsToolbarView;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.TasksAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TasksActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

  private LinearLayoutManager verticalLayoutManager;
  private RecyclerView tasksRV;
  private Toolbar toolbar;
  private CoinsToolbarView coinsToolbarView;
  private LinearLayout emptyLL, tasksLL;
  /**
   * Last balance read by getMyCoins; it stays 0 until the first successful response.
   */
  private int coinsCount;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * Kept from onCreate so that isPackageInstalled can check each order's package during every
   * reload.
   */
  private PackageManager packageManager;

  public int getCoinsCount() {
    return coinsCount;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tasks);

    coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
    toolbar = coinsToolbarView.getToolbar();
    setSupportActionBar(toolbar);
    enableHomeUpBack();

    tasksRV = (RecyclerView) findViewById(R.id.tasksRV);
    emptyLL = (LinearLayout) findViewById(R.id.emptyLL);
    tasksLL = (LinearLayout) findViewById(R.id.tasksLL);

    verticalLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
    tasksRV.setLayoutManager(verticalLayoutManager);
    packageManager = getPackageManager();

    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
    // The activity itself handles the swipe through onRefresh.
    mSwipeRefreshLayout.setOnRefreshListener(TasksActivity.this);

    mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    coinsToolbarView.setTitle(getString(R.string.tasks));

    // Prices are fetched once per creation, not on every resume.
    savePrices();

  }

  /**
   * A package counts as installed when getPackageInfo returns and as absent when it throws
   * NameNotFoundException; flag 0 requests no extra package details.
   */
  private boolean isPackageInstalled(String packagename) {
    boolean found;
    try {
      packageManager.getPackageInfo(packagename, 0);
      found = true;
    } catch (PackageManager.NameNotFoundException e) {
      found = false;
    }
    return found;
  }

  /**
   * Fetches the price configuration and stores five values through Prices. Each value arrives as a
   * string and goes through Integer.parseInt, so it must be a decimal integer string; for example
   * "50" is stored as 50. A null body or a network failure leaves the stored prices as they were.
   */
  private void savePrices() {
    Call<PricesModel> pricesCall = UILApplication.getApi().getPriceConfig("1231445");
    pricesCall.enqueue(new Callback<PricesModel>() {
      @Override
      public void onResponse(Call<PricesModel> call, Response<PricesModel> response) {
        if (response.body() != null) {
          if (response.body() != null) {
            Prices.setMinimalPrice(getApplicationContext(), Integer.parseInt(response.body().getMINIMAL_PRICE_EMPLOYER_VK()));
            Prices.setReviewPrice(getApplicationContext(), Integer.parseInt(response.body().getREVIEW_PRICE_EMPLOYER_VK()));
            Prices.setThirdDayPrice(getApplicationContext(), Integer.parseInt(response.body().getTHIRD_DAY_PRICE_EMPLOYER_VK()));
            Prices.setGoodReviewTopPrice(getApplicationContext(), Integer.parseInt(response.body().getGOOD_REVIEW_TOP_EMPLOYER_VK()));
            Prices.setPercentForReferal(getApplicationContext(), Integer.parseInt(response.body().getPROCENT_FOR_REFERAL()));
          }
        }
      }

      @Override
      public void onFailure(Call<PricesModel> call, Throwable t) {
      }
    });
  }

  /**
   * On success, saves count_coins in coinsCount and shows it in the toolbar. Any exception while
   * reading the value is printed, and both the field and the toolbar keep their previous values.
   */
  private void getMyCoins() {
    DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()),
        "getMyCoins", new DigitalOceanApi.OnServerListener() {

          @Override
          public void success(JSONObject jsonObject) {
            try {
              coinsCount = (jsonObject.getInt("count_coins"));
              coinsToolbarView.setCoinsCountTV(coinsCount);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void failure() {
          }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    serverRequest();
    getMyCoins();
  }

  @Override
  public void onRefresh() {
    // The spinner is switched on here and switched off in serverRequest's response handler.
    mSwipeRefreshLayout.setRefreshing(true);
    serverRequest();
  }

  /**
   * Requests the orders with the stored token and the platform string "android". Response "1"
   * carries the orders. Response "2" and an empty array both show emptyLL and hide the list. A
   * null body shows the check_internet toast instead.
   */
  private void serverRequest() {
    Call<OrdersToPerform> ordersCall = UILApplication.getApi().getOrdersToPerfom(AppPreferences.getToken(getApplicationContext()), "android");

    ordersCall.enqueue(new Callback<OrdersToPerform>() {

      @Override
      public void onResponse(Call<OrdersToPerform> call, Response<OrdersToPerform> response) {
        L.d("onResponse = " + response.body());
        if (response.body() != null) {
          if (response.body().getResponse().equals("1")) {
            Orders orders[] = response.body().getOrders();
            L.d("onResponse length= " + response.body().getOrders().length);
            // The emptiness test uses the raw array before filtering. For example, 3 orders whose
            // packages are all installed give a visible list with no rows.
            if (response.body().getOrders().length == 0) {
              emptyLL.setVisibility(View.VISIBLE);
              tasksRV.setVisibility(View.GONE);
              tasksLL.setVisibility(View.GONE);
              mSwipeRefreshLayout.setRefreshing(false);
            } else {
              // only offer apps that are not installed yet
              ArrayList<Orders> diffOrders = new ArrayList<>();
              for (Orders order : orders) {
                if (!isPackageInstalled(order.getBundle())) {
                  diffOrders.add(order);
                }
              }
              // Reverses the server order of what remains; for example, A, B and C with B
              // installed are shown as C, A.
              Collections.reverse(diffOrders);
              emptyLL.setVisibility(View.GONE);
              tasksRV.setVisibility(View.VISIBLE);
              tasksLL.setVisibility(View.VISIBLE);
              // A new adapter replaces the previous one on every reload and receives the activity
              // as its host.
              TasksAdapter tasksAdapter = new TasksAdapter(TasksActivity.this, diffOrders);
              tasksRV.setAdapter(tasksAdapter);
              mSwipeRefreshLayout.setRefreshing(false);
            }
          } else if (response.body().getResponse().equals("2")) {
            emptyLL.setVisibility(View.VISIBLE);
            tasksRV.setVisibility(View.GONE);
            tasksLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
          }
        } else {
          Toast.makeText(getApplicationContext(), R.string.check_internet, Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(Call<OrdersToPerform> call, Throwable t) {

      }
    });
  }
}
