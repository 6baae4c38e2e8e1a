/*
 * Walks the user through a multi-step app task for the order held in TaskHeap.currentTask: find or
 * install the app on Google Play, keep it open, optionally write a review and like reviews, and
 * open it again on a later day, with each step paying coins. onCreate fills the screen from the
 * order and restores per-step progress from a Realm OrdersCompleted record. onClick starts a step
 * by opening the store or the app and stamps launchAppTime and typeTask. When the user comes back,
 * onResume measures the time away and sends the matching server request. A "1" answer marks a step
 * done through changeStateLL, adds its price to coinsCount and saves the flag, while view changes
 * made from Realm worker threads are posted with runOnUiThread.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.appAdvert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.model.Orders;
import com.talmetec.follow.follower.for_.instagram.model.OrdersCompleted;
import com.talmetec.follow.follower.for_.instagram.model.OrdersToPerform;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.ConverterUtil;
import com.talmetec.follow.follower.for_.instagram.utils.DataBaseManager;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.Prices;
import com.talmetec.follow.follower.for_.instagram.utils.TaskHeap;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.utils.view.CoinsToolbarView;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.makeramen.RoundedImageView;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key for the coin balance shown in the toolbar; onCreate reads it with a default
     * of 0, and the screen then only adds to it locally.
     */
    public static final String COUNT_COINS = "COUNT_COINS";

    @BindView(R.id.descriptionReviewTV)
    TextView descriptionReviewTV;
    @BindView(R.id.fourthTaskTV)
    TextView fourthTaskTV;
    @BindView(R.id.firstTaskDescriptionTV)
    TextView firstTaskDescriptionTV;
    @BindView(R.id.thirdDayTV)
    TextView thirdDayTV;
    @BindView(R.id.progressRl)
    RelativeLayout progressRl;
    @BindView(R.id.findInstallBTN)
    Button findInstallBTN;
    @BindView(R.id.start15secAppBTN)
    Button start15secAppBTN;
    @BindView(R.id.writeReviewBTN)
    Button writeReviewBTN;
    @BindView(R.id.likeReviewsBTN)
    Button likeReviewsBTN;
    @BindView(R.id.startThirdDayBTN)
    Button startThirdDayBTN;
    @BindView(R.id.descriptionTV)
    TextView descriptionTV;
    @BindView(R.id.titleTV)
    TextView titleTV;
    @BindView(R.id.minimalPriceTV)
    TextView minimalPriceTV;
    @BindView(R.id.reviewPriceTV)
    TextView reviewPriceTV;
    @BindView(R.id.goodReviewTopPriceTV)
    TextView goodReviewTopPriceTV;
    @BindView(R.id.thirdDayPriceTV)
    TextView thirdDayPriceTV;

    @BindView(R.id.firstTaskLL)
    LinearLayout firstTaskLL;
    @BindView(R.id.secondTaskLL)
    LinearLayout secondTaskLL;
    @BindView(R.id.thirdTaskLL)
    LinearLayout thirdTaskLL;
    @BindView(R.id.fourthTaskLL)
    LinearLayout fourthTaskLL;
    @BindView(R.id.fifthTaskLL)
    LinearLayout fifthTaskLL;

    /**
     * Read once when the activity object is built, so TaskHeap.currentTask has to be set before
     * the activity starts; a null value makes onCreate finish at once.
     */
    private Orders order = TaskHeap.currentTask;

    /**
     * Prefixes for the store search page and the app details page; the query or package name is
     * appended, followed by a language parameter.
     */
    private final String searchUrl = "https://play.google.com/store/search?q=";
    private final String installUrl = "https://play.google.com/store/apps/details?id=";

    /**
     * Which timed step the user left for, checked by onResume: 1 is keeping the app open, 2 is
     * liking reviews, 3 is writing a review, and 0 means none has started yet.
     */
    private int typeTask = 0;
    /**
     * Set when the review button was pressed; onResume sends the review request only while this is
     * true and clears it after queueing.
     */
    private boolean isReviewWritten = false;
    /**
     * Set by the install button so the next onResume checks whether the package is now on the
     * device; onResume resets it on every call.
     */
    private boolean isAppInstalled = false;

    /**
     * Time in milliseconds when the user left for a timed step. Null means onResume has nothing to
     * measure, and onResume clears it after each check so that one trip is judged only once.
     */
    private Long launchAppTime;
    private Long resumeInAppTime;

    private DataBaseManager dataBaseManager;
    /**
     * This screen's own Realm reference, taken on the main thread when the object is built and
     * closed in onDestroy; the server callbacks in onResume also write through it.
     */
    private Realm realm = Realm.getDefaultInstance();
    private PackageManager packageManager;
    private RoundedImageView iconIV;
    private CoinsToolbarView coinsToolbarView;

    /**
     * Start time the server returned for the keep-open step, loaded from OrdersCompleted; the
     * third-day step opens three days after it, with the hour reset to zero.
     */
    Long dateThirdDay;
    private Toolbar toolbar;

    /**
     * Step number printed before the third-day text. It starts at 5 and drops by one for each
     * hidden review row, so an order with neither review step shows "3)".
     */
    private int thirdDayTextCounter = 5;

    /**
     * Balance shown in the toolbar, seeded from the COUNT_COINS extra and raised by the price of
     * each step the server confirms.
     */
    private int coinsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        ButterKnife.bind(this);

        iconIV = (RoundedImageView) findViewById(R.id.iconIV);
        coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
        // The toolbar comes from the custom coins view, so it is fetched from there before being
        // set as the action bar.
        toolbar = coinsToolbarView.getToolbar();
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        coinsCount = getIntent().getIntExtra(COUNT_COINS, 0);
        coinsToolbarView.setCoinsCountTV(coinsCount);


        packageManager = getPackageManager();

        // Without an order the screen closes. Because finish() is called inside onCreate, onStart
        // and onResume are skipped, so onResume never sees a null order, while onDestroy still
        // runs with dataBaseManager unset.
        if(order == null) {
            finish();
            return;
        }
        PicassoCrutch.loadRoundedImage(getApplicationContext(),"http://" + order.getIcon(), iconIV);
        titleTV.setText(order.getName());
        descriptionTV.setText(order.getCategory());
        // The toolbar budget is the minimal price plus the review and good-review-top prices when
        // the order asks for them; for example, with prices 10, 20 and 30 and only a review
        // requested, the title shows 30.
        int price = Prices.getMinimalPrice(getApplicationContext());

        if (order.getWith_review()) price += Prices.getReviewPrice(getApplicationContext());
        if (order.getGood_review_top()) price += Prices.getGoodReviewTopPrice(getApplicationContext());
        coinsToolbarView.setTitle(getString(R.string.budget) + price + getString(R.string.coins_));
        L.d("order.getWith_review 1= " + order.getWith_review());
        setPrices();

        dataBaseManager = new DataBaseManager(getApplicationContext());

        ArrayList<Integer> rates = new ArrayList<>();
        rates.add(4);
        rates.add(5);
        rates.add(5);
        rates.add(5);
        Collections.shuffle(rates);

        // The list holds one 4 and three 5s, so after shuffling the first entry is 5 three times
        // in four. When the order has review words they replace this text, and a review wish is
        // appended to whichever text is used.
        String text = getString(R.string.set_rate) + rates.get(0) + " stars.";
        if( order.getReview_words() != null){
            text = getString(R.string.good_rev) + order.getReview_words() + getString(R.string.and_set);
        }
        if (order.getReview_wish() != null){
            text +=getString(R.string.important) + order.getReview_wish() + ".";
        }

        descriptionReviewTV.setText(text);

        // Without a search request the first step installs straight from the details page, so its
        // label and button text change; onClick makes the same choice.
        if (order.getSearch_request() == null){
            firstTaskDescriptionTV.setText(R.string.install_app_by);
            findInstallBTN.setText(R.string.instal_btn);
        }

        // Rows for steps the order doesn't include are hidden, and each hidden review row also
        // lowers the third-day step number. Without a review, the like step shows its alternative
        // text.
        if (!order.getWith_review()){
            thirdTaskLL.setVisibility(View.GONE);

            thirdDayTextCounter --;
            fourthTaskTV.setText(R.string.like_min_5);
        }
        if (!order.getGood_review_top()){
            fourthTaskLL.setVisibility(View.GONE);
            thirdDayTextCounter --;
        }
        if (!order.getOpen_3_day()){
            fifthTaskLL.setVisibility(View.GONE);
        }



        findInstallBTN.setOnClickListener(this);
        start15secAppBTN.setOnClickListener(this);
        writeReviewBTN.setOnClickListener(this);
        likeReviewsBTN.setOnClickListener(this);
        startThirdDayBTN.setOnClickListener(this);

        // Restores progress in the background. On the first visit this creates the record with
        // absent optional steps already marked done and locks every step after the first. On later
        // visits it marks finished steps done, keeps steps 2 to 5 locked until the keep-open step
        // is done, and shows the third-day date. execute runs on a Realm worker thread, which is
        // why each view change goes through a method that posts to the UI thread.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                OrdersCompleted ordersCompleted = bgRealm.where(OrdersCompleted.class).equalTo("orderId", order.get_id()).findFirst();
                if(ordersCompleted == null){
                    L.d("write to DB first order");

                    ordersCompleted = bgRealm.createObject(OrdersCompleted.class);
                    ordersCompleted.setOrderId(order.get_id());
                    // Optional steps the order leaves out start as completed, so the flags only
                    // wait for steps the user actually has to do.
                    ordersCompleted.setLikeReviewsCompleted(! order.getGood_review_top());
                    ordersCompleted.setSearchInstallCompleted(false);
                    ordersCompleted.setStart15secCompleted(false);
                    ordersCompleted.setStartThirdDayCompleted(!order.getOpen_3_day());
                    ordersCompleted.setWriteReviewCompleted(order.getWith_review() ? false : true);

                    disableBtns(getApplicationContext());
                }else{
                    if (ordersCompleted.isSearchInstallCompleted())
                        changeStateLL(firstTaskLL, findInstallBTN, getActivity());

                    if (ordersCompleted.isStart15secCompleted()){
                        changeStateLL(secondTaskLL, start15secAppBTN, getActivity());

                        // Later steps are marked done only once the keep-open step is; until then
                        // all of them stay locked through disableBtns.
                        if (ordersCompleted.isWriteReviewCompleted()) changeStateLL(thirdTaskLL, writeReviewBTN, getActivity());
                        if (ordersCompleted.isLikeReviewsCompleted()) changeStateLL(fourthTaskLL, likeReviewsBTN, getActivity());
                        if (ordersCompleted.isStartThirdDayCompleted()) changeStateLL(fifthTaskLL, startThirdDayBTN, getActivity());

                    }else {
                        disableBtns(getApplicationContext());
                    }

                    // The date exists once the keep-open step was confirmed; until three days
                    // after it, the third-day row stays greyed out.
                    if (ordersCompleted.getDate() != null) {
                        dateThirdDay = ordersCompleted.getDate();
                        changeTextThirdDay(dateThirdDay);
                        if (dateThirdDay != null)
                            if (!isReadyToCompleteThirdDay(dateThirdDay)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notEnabledLL(fifthTaskLL, startThirdDayBTN, getApplicationContext());
                                    }
                                });
                            }
                    }
                }
            }
        });
    }

    /**
     * Fills each row's price label from Prices, one label per paid step.
     */
    private void setPrices() {
        L.d("minimalPriceTV = " + minimalPriceTV + "Prices.getMinimalPrice = " + Prices.getMinimalPrice(getApplicationContext()));
        setPriceText(minimalPriceTV, Prices.getMinimalPrice(getApplicationContext()));
        setPriceText(reviewPriceTV, Prices.getReviewPrice(getApplicationContext()));
        setPriceText(goodReviewTopPriceTV, Prices.getGoodReviewTopPrice(getApplicationContext()));
        setPriceText(thirdDayPriceTV, Prices.getThirdDayPrice(getApplicationContext()));
    }

    /**
     * Greys out and locks steps 2 to 5. notEnabledLL touches views directly, so this posts the
     * work to the UI thread, which lets the Realm background transaction call it.
     */
    private void disableBtns(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notEnabledLL(secondTaskLL, start15secAppBTN, context);
                notEnabledLL(thirdTaskLL, writeReviewBTN, context);
                notEnabledLL(fourthTaskLL, likeReviewsBTN, context);
                notEnabledLL(fifthTaskLL, startThirdDayBTN, context);

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each button starts one step. Steps that open the store or the app record launchAppTime
        // and typeTask so that onResume can judge how long the user was away.
        switch (v.getId()){
            case R.id.findInstallBTN:
                // Asks the server before opening the store: type 0 opens the details page and type
                // 1 the search page. isAppInstalled is set now so that the next onResume checks
                // for the package.
                if (order.getSearch_request() == null)
                    checkTaskReady(0);
                else
                    checkTaskReady(1);
                isAppInstalled = true;
                break;
            case R.id.start15secAppBTN:
                try{
                    // Any exception while getting or starting the app's launch intent, for example
                    // when the package isn't installed, ends in the install toast and leaves
                    // launchAppTime unset, so onResume measures nothing.
                    Intent i = packageManager.getLaunchIntentForPackage(order.getBundle());
                    startActivity(i);
                    launchAppTime = System.currentTimeMillis();
                    typeTask = 1;
                }
                catch (Exception e){
                    e.printStackTrace();
                    showToastInstallApp();
                }
                break;
            case R.id.writeReviewBTN:
                // typeTask 3 and the time are recorded even when goToApp only showed a toast
                // because the package isn't installed.
                goToApp();
                isReviewWritten = true;
                launchAppTime = System.currentTimeMillis();
                typeTask = 3;
                break;
            case R.id.likeReviewsBTN:
                goToApp();
                launchAppTime = System.currentTimeMillis();
                typeTask = 2;
                break;
            case R.id.startThirdDayBTN:
                // The third-day step needs the package installed. The braces cover only the
                // not-ready branch: when the date is known and not yet reached, a toast with the
                // date is shown and nothing is sent. In every other case, including an unknown
                // date, the request is sent.
                if (isPackageInstalled(order.getBundle())) {
                    if (dateThirdDay != null)
                        if (!isReadyToCompleteThirdDay(dateThirdDay)){
                            Toast.makeText(getApplicationContext(), "Задание можно будет выполнить только после " + getFormattedDate(dateThirdDay), Toast.LENGTH_LONG).show();
                            return;
                        }
                        UILApplication.getApi().perfomThirdDay(order.get_id(), AppPreferences.getToken(getApplicationContext())).enqueue(new Callback<OrdersToPerform>() {
                            @Override
                            public void onResponse(Call<OrdersToPerform> call, Response<OrdersToPerform> response) {
                                if (response.body() == null){
                                    Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                                } else {
                                    L.d("onResponse = " + response.body().getResponse());
                                    if(response.body().getResponse().equals("1")){
                                        showToastTaskCompleted();
                                        changeStateLL(fifthTaskLL, startThirdDayBTN, getActivity());
                                        dataBaseManager.setStartThirdCompleted(order);
                                    } else if (response.body().getResponse().equals("2")){

                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<OrdersToPerform> call, Throwable t) {

                            }
                        });

                    // The store page opens right after the request is queued, without waiting for
                    // its answer.
                    String url = installUrl + order.getBundle()+ "&hl=ru";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                }else {
                    showToastInstallApp();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether this order can still be performed before opening the store. "1"
     * shows the reward toast and opens the details page for type 0, or the search page limited to
     * apps for type 1. "-2" shows the budget message and closes the screen, and any other answer
     * only hides the progress overlay. Retrofit delivers these callbacks on the Android main
     * thread, so views are touched directly.
     */
    private void checkTaskReady(final int type) {
        progressRl.setVisibility(View.VISIBLE);
        UILApplication.getApi().readyToPerfom(order.get_id(), AppPreferences.getToken(getApplicationContext())).enqueue(new Callback<OrdersToPerform>() {
            @Override
            public void onResponse(Call<OrdersToPerform> call, Response<OrdersToPerform> response) {
                progressRl.setVisibility(View.GONE);
                if (response.body() == null){
                    Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                } else {
                    String url;
                    L.d("checkTaskReady response = " + response.body());
                    if (response.body().getResponse().equals("1")) {
                        Toast.makeText(getApplicationContext(), R.string.u_got_ten, Toast.LENGTH_LONG).show();
                        if ( type == 0) {
                            url = installUrl + order.getBundle() + "&hl=ru";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else{
                            url = searchUrl + order.getSearch_request() +"&c=apps" + "&hl=ru";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }else if(response.body().getResponse().equals("-2")){
                        Toast.makeText(getApplicationContext(),R.string.budjet, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<OrdersToPerform> call, Throwable t) {
                progressRl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the app's store details page, where reviews are written and liked, but only when the
     * package is installed.
     */
    private void goToApp(){
        String url;
        if (isPackageInstalled(order.getBundle())){
            url = installUrl + order.getBundle()+ "&hl=ru";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else{
            showToastInstallApp();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't on the device; that
     * exception is the only signal used.
     */
    private boolean isPackageInstalled(String packagename) {
        boolean installed;
        try {
            packageManager.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void showToastInstallApp(){
        Toast.makeText(getApplicationContext(), R.string.install_app, Toast.LENGTH_LONG).show();
    }
    private void showToastTaskCompleted(){
        Toast.makeText(getApplicationContext(), R.string.succes_compl, Toast.LENGTH_LONG).show();
    }

    /**
     * dataBaseManager is null when onCreate finished early without an order.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(realm != null)
            realm.close();
        if(dataBaseManager != null)
            dataBaseManager.closeRealm();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Completes the first step only when the user pressed the install button before leaving
        // and the package is now present; the keep-open step is then unlocked.
        if (isAppInstalled && isPackageInstalled(order.getBundle())){
            dataBaseManager.setSearchInstallCompleted(order);

            changeStateLL(firstTaskLL, findInstallBTN, getActivity());
            enabledLL(secondTaskLL, start15secAppBTN, getString(R.string.start_task), getApplicationContext());
        }
        isAppInstalled = false;


        // The seconds spent away decide the outcome: the keep-open step needs at least 30, while
        // liking and reviewing need at least 10. For example, 25 seconds with typeTask 1 gives the
        // warning toast, 7 seconds with typeTask 2 gives the likes toast, and 45 seconds with
        // typeTask 1 sends startPerfom. A trip that is too short only warns, and the button can be
        // pressed again.
        if (launchAppTime != null){
            resumeInAppTime = System.currentTimeMillis();
            // Integer division truncates, so 29.9 seconds counts as 29.
            long calcTime = (resumeInAppTime - launchAppTime)/1000;
            L.d("calcTime = " + calcTime);
            if(calcTime < 30 && typeTask == 1)
                Toast.makeText(getApplicationContext(), R.string.must_10_min, Toast.LENGTH_LONG).show();
            else if(calcTime < 10){
                if(typeTask == 2){
                    Toast.makeText(getApplicationContext(), R.string.min_5_likes, Toast.LENGTH_LONG).show();
                } else if(typeTask == 3){
                    Toast.makeText(getApplicationContext(), R.string.dont_try, Toast.LENGTH_LONG).show();
                }
            } else {
                if (typeTask == 1) {
                    progressRl.setVisibility(View.VISIBLE);
                    L.d("orderID = " + order.get_id());
                    // The answer writes through this screen's Realm: one more reference keeps it
                    // open should the screen be closed first, and the answer lets it go.
                    Realm.getDefaultInstance();
                    UILApplication.getApi().startPerfom(order.get_id(), AppPreferences.getToken(getApplicationContext())).enqueue(new Callback<OrdersToPerform>() {
                        @Override
                        public void onResponse(Call<OrdersToPerform> call, final Response<OrdersToPerform> response) {
                            progressRl.setVisibility(View.GONE);
                            L.d("onResponse1 = " + response.body());
                            L.d("onResponse2 = " + response);
                            if (response.body() == null){
                                Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                                realm.close();
                            } else {
                                L.d("onResponse3 = " + response.body().getResponse());
                                // On "1" the balance grows by the minimal price and the row is
                                // marked done. The background transaction then stores the
                                // completion flag and the server date, and posts back the
                                // third-day text, the active-task entry, the unlocking of the
                                // review and like rows, and the release of the extra Realm
                                // reference.
                                if(response.body().getResponse().equals("1")){
                                        showToastTaskCompleted();
                                        coinsCount += Prices.getMinimalPrice(getApplicationContext());
                                        coinsToolbarView.setCoinsCountTV(coinsCount);
                                        changeStateLL(secondTaskLL, start15secAppBTN, getActivity());

                                        realm.executeTransactionAsync(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm bgRealm) {
                                                OrdersCompleted ordersCompleted = bgRealm.where(OrdersCompleted.class).equalTo("orderId", order.get_id()).findFirst();
                                                ordersCompleted.setStart15secCompleted(true);
                                                ordersCompleted.setDate(response.body().getDate());
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        changeTextThirdDay(response.body().getDate());
                                                        dataBaseManager.addToActiveTask(order);
                                                        enableButtons();
                                                        realm.close();
                                                    }
                                                });
                                            }
                                        });
                                } else if(response.body().getResponse().equals("2")){
                                    realm.close();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<OrdersToPerform> call, Throwable t) {
                            progressRl.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                            realm.close();
                        }
                    });

                } else if(typeTask == 2){
                    // Same flow for liking reviews. The extra Realm reference is released after
                    // any answer or failure, and "1" adds the good-review-top price and stores the
                    // like flag through DataBaseManager.
                    progressRl.setVisibility(View.VISIBLE);
                    Realm.getDefaultInstance();
                    UILApplication.getApi().perfomGoodReviewTop(order.get_id(), AppPreferences.getToken(getApplicationContext())).enqueue(new Callback<OrdersToPerform>() {
                        @Override
                        public void onResponse(Call<OrdersToPerform> call, Response<OrdersToPerform> response) {
                            progressRl.setVisibility(View.GONE);
                            if (response.body() == null){
                                Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                            } else {
                                L.d("onResponse = " + response.body().getResponse());
                                if(response.body().getResponse().equals("1")){
                                    showToastTaskCompleted();
                                    coinsCount += Prices.getGoodReviewTopPrice(getApplicationContext());
                                    coinsToolbarView.setCoinsCountTV(coinsCount);
                                    changeStateLL(fourthTaskLL, likeReviewsBTN, getActivity());
                                    dataBaseManager.setLikeReviewCompleted(order);
                                } else if (response.body().getResponse().equals("2")){

                                }

                            }
                            realm.close();
                        }

                        @Override
                        public void onFailure(Call<OrdersToPerform> call, Throwable t) {
                            progressRl.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                            realm.close();
                        }
                    });
                }else{
                    // The review request is sent only when the review button started this trip;
                    // the flag is cleared right after queueing so that another return doesn't
                    // resend it.
                    if (typeTask == 3 && isReviewWritten){
                        progressRl.setVisibility(View.VISIBLE);
                        Realm.getDefaultInstance();
                        UILApplication.getApi().perfomReview(order.get_id(), AppPreferences.getToken(getApplicationContext())).enqueue(new Callback<OrdersToPerform>() {
                            @Override
                            public void onResponse(Call<OrdersToPerform> call, Response<OrdersToPerform> response) {
                                progressRl.setVisibility(View.GONE);
                                if (response.body() == null){
                                    Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                                } else {
                                    L.d("onResponse = " + response.body().getResponse());
                                    if(response.body().getResponse().equals("1")){
                                        showToastTaskCompleted();
                                        coinsCount += Prices.getReviewPrice(getApplicationContext());
                                        coinsToolbarView.setCoinsCountTV(coinsCount);
                                        changeStateLL(thirdTaskLL, writeReviewBTN, getActivity());
                                        dataBaseManager.setWriteReviewCompleted(order);
                                    } else if (response.body().getResponse().equals("2")){

                                    }

                                }
                                realm.close();
                            }

                            @Override
                            public void onFailure(Call<OrdersToPerform> call, Throwable t) {
                                progressRl.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),R.string.check_internet, Toast.LENGTH_LONG).show();
                                realm.close();
                            }
                        });

                        isReviewWritten = false;
                    }
                }
            }
            // Cleared after every measured return, whatever the outcome, so a later resume isn't
            // judged against an old start time.
            launchAppTime = null;
        }
    }

    /**
     * Posted to the UI thread because onCreate's Realm transaction calls this from a worker
     * thread; the date shown is three days after the given start time.
     */
    private void changeTextThirdDay(final long date) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thirdDayTV.setText(thirdDayTextCounter + ") Это задание будет доступно: " + getFormattedDate(date));
            }
        });

    }

    /**
     * Writes the price as "+" followed by the number and the coins suffix.
     */
    private void setPriceText(TextView tv, Integer price){
        tv.setText("+" + price + getString(R.string.coins_a));
    } 

    /**
     * Unlocks the review and like rows with their normal button texts; called once the keep-open
     * step is confirmed.
     */
    private void enableButtons(){
        enabledLL(thirdTaskLL, writeReviewBTN, getString(R.string.write_btn), getApplicationContext());
        enabledLL(fourthTaskLL, likeReviewsBTN, getString(R.string.like_btn), getApplicationContext());
    }

    /**
     * Marks a row completed: the row is disabled and turned green, and its button becomes
     * unclickable and shows the done text. It posts to the given activity's UI thread, so
     * background code can call it.
     */
    public static void changeStateLL(final View view, final Button button, final Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(false);
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.button_green));
                button.setClickable(false);
                button.setBackgroundColor(ContextCompat.getColor(context,R.color.button_completed));
                button.setText("Готово");
            }
        });
    }

    /**
     * Locks a row: it is dimmed to 70% opacity, and its button becomes unclickable, grey, 180dp
     * wide and shows the early text. This runs on the calling thread, so it must be called on the
     * UI thread.
     */
    public static void notEnabledLL(View view, Button button, Context context){
        view.setEnabled(false);
        button.setClickable(false);
        view.setAlpha(0.7f);
        button.setBackground(ContextCompat.getDrawable(context, R.drawable.button_grey));
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = (int) ConverterUtil.convertDpToPixel(180, context);
        button.setLayoutParams(params);
        button.setText(R.string.early);
    }

    /**
     * Reverses notEnabledLL: the row returns to full opacity, and the button becomes clickable
     * again with the task background, a width of 120dp and the given text.
     */
    public static void enabledLL(View view, Button button, String btnText, Context context){
        view.setEnabled(true);
        button.setClickable(true);
        view.setAlpha(1f);
        button.setBackground(ContextCompat.getDrawable(context, R.drawable.button_task));
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = (int) ConverterUtil.convertDpToPixel(120, context);
        button.setLayoutParams(params);
        button.setText(btnText);
    }

    /**
     * Returns the day the third-day step opens, formatted as day-month-year in the device's
     * default time zone. Only the hour is reset, so minutes and seconds are kept: a start at
     * 14:30:15 on the 10th gives 00:30:15 on the 13th, printed as the 13th.
     */
    public static String getFormattedDate(long date){
        L.d("my date = " + date);
        Calendar thirdDay = new GregorianCalendar();
        thirdDay.setTimeInMillis(date);
        thirdDay.add(Calendar.DAY_OF_YEAR, 3);   //вычисляем время через 3 дня
        thirdDay.set(Calendar.HOUR_OF_DAY, 0);
        L.d("my date third = " + thirdDay.getTimeInMillis());
        date = thirdDay.getTimeInMillis();
        L.d("my date third2 = " + date);
        String your_format = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(your_format);
        String formattedDate = sdf.format(new Date(date));
        L.d("my date third3 = " + formattedDate);
        return formattedDate;
    }

    /**
     * Returns true once the current time reaches the same instant getFormattedDate computes: three
     * days after the start, with the hour reset. For a start at 14:30:15 on the 10th, it turns
     * true at 00:30:15 on the 13th.
     */
    public static boolean isReadyToCompleteThirdDay(long date){
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());

        Calendar thirdDay = new GregorianCalendar();
        thirdDay.setTimeInMillis(date);
        thirdDay.add(Calendar.DAY_OF_YEAR, 3);   //вычисляем время через 3 дня
        thirdDay.set(Calendar.HOUR_OF_DAY, 0);
        if(cal.getTimeInMillis() >= thirdDay.getTimeInMillis()) {
            L.d("Alarm compare dates true");
            return true;
        } else {
            return false;
        }
    }
}
