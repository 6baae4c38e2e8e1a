/*
 * Wraps one Realm instance for task-tracking records. addToActiveTask creates one ActiveTasks row
 * per order id. The set...Completed methods flip step flags on the matching OrdersCompleted row in
 * asynchronous transactions. checkAllTasksCompleted marks the ActiveTasks row finished once all
 * five step flags on OrdersCompleted are true. The instance is opened in the constructor, is bound
 * to the thread that created the manager, and must be released with closeRealm.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.model.ActiveTasks;
import com.talmetec.follow.follower.for_.instagram.model.Orders;
import com.talmetec.follow.follower.for_.instagram.model.OrdersCompleted;

import io.realm.Realm;
import io.realm.RealmResults;

public class DataBaseManager {

    private Context context;
    private Realm realm;
    private RealmResults<OrdersCompleted> realmResults;
    private OrdersCompleted timeLapses;
    private Long days;

    public DataBaseManager(Context context) {
        this.context = context;
        // Realm.getDefaultInstance returns a thread-bound, reference-counted instance. Queries
        // such as getActiveThirdDayTasks must run on the constructing thread, and each
        // construction needs a matching closeRealm.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Returns live results that keep reflecting row changes. They can only be read while this
     * manager's realm is still open.
     */
    public RealmResults<OrdersCompleted> getActiveThirdDayTasks() {
        realmResults = realm.where(OrdersCompleted.class)
                .equalTo("startThirdDayCompleted", false)
                .findAll();
        return realmResults;
    }

    public void addToActiveTask(final Orders order) {

        // The transaction body runs on a background thread against bgRealm and commits there, so
        // this method returns before the write is done. Realm requires the calling thread to have
        // a Looper for asynchronous transactions.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                ActiveTasks activeTask = bgRealm.where(ActiveTasks.class)
                        .equalTo("id", order.get_id())
                        .findFirst();
                // An order whose id is already present is left unchanged, so calling this twice
                // for the same order still leaves a single row.
                if (activeTask == null) {
                    ActiveTasks task = bgRealm.createObject(ActiveTasks.class);
                    task.setId(order.get_id());
                    task.setName(order.getName());
                    task.setIcon(order.getIcon());
                    task.setGoodReviewTop(order.getGood_review_top());
                    task.setOpen3Day(order.getOpen_3_day());
                    task.setPriceOneInstallEmployer(order.getPrice_one_install_employer());
                    task.setReviewWish(order.getReview_wish());
                    task.setWithReview(order.getWith_review());
                    task.setReviewWords(order.getReview_words());
                    task.setSearchRequest(order.getSearch_request());
                    task.setBundle(order.getBundle());
                    // Example: an order with no third-day open, no review and no good-review-top
                    // requirement has nothing left to track, so it is finished at creation. If any
                    // one of the three is true, the task starts unfinished.
                    if (!order.getOpen_3_day() && !order.getWith_review() && !order.getGood_review_top()) {
                        task.setTaskFinished(true);
                    } else {
                        task.setTaskFinished(false);
                    }
                }
            }
        });
    }


    //изменяем флаг таска, отмеченного лайком
    public void setLikeReviewCompleted(final Orders order) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                //возьмем данный таск из БД расчетов
                OrdersCompleted ordersCompleted = bgRealm.where(OrdersCompleted.class)
                        .equalTo("orderId", order.get_id())
                        .findFirst();
                //отметим, что лайк и коммент поставлен или не без разницы
                ordersCompleted.setLikeReviewsCompleted(true);
                //после отметки выше проверим, все ли условия в таске выполнены, если так, то ставим в БД активных тасков флаг true
                checkAllTasksCompleted(ordersCompleted, order, bgRealm);
            }
        });
    }

    //изменяем флаг таска, отмеченного отзывом
    public void setWriteReviewCompleted(final Orders order) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                //возьмем данный таск из БД расчетов
                OrdersCompleted ordersCompleted = bgRealm.where(OrdersCompleted.class)
                        .equalTo("orderId", order.get_id())
                        .findFirst();
                //отметим, что отзыв написан
                ordersCompleted.setWriteReviewCompleted(true);
                //после отметки выше проверим, все ли условия в таске выполнены, если так, то ставим в БД активных тасков флаг true
                checkAllTasksCompleted(ordersCompleted, order, bgRealm);
            }
        });
    }

    //изменяем флаг таска, отмеченного поиском
    public void setSearchInstallCompleted(final Orders order) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                OrdersCompleted ordersCompleted = bgRealm.where(OrdersCompleted.class)
                        .equalTo("orderId", order.get_id())
                        .findFirst();
                // No completion check follows here. The finished flag is only recomputed by the
                // like, write-review and third-day setters.
                ordersCompleted.setSearchInstallCompleted(true);
            }
        });
    }

    //изменяем флаг таска, отмеченного 3м днем
    public void setStartThirdCompleted(final Orders order) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                OrdersCompleted ordersCompleted = bgRealm.where(OrdersCompleted.class)
                        .equalTo("orderId", order.get_id())
                        .findFirst();
                ordersCompleted.setStartThirdDayCompleted(true);
                checkAllTasksCompleted(ordersCompleted, order, bgRealm);
            }
        });
    }

    //если все этапы выполнены, поставим весь таск завершенным
    public void checkAllTasksCompleted(OrdersCompleted ordersCompleted, Orders order, Realm realm) {
        // All five flags must be true; start15sec is not set by any method in this class. This
        // method changes a managed object, so it must run inside a write transaction on the realm
        // it is given; the setters pass their bgRealm for this.
        if (ordersCompleted.isLikeReviewsCompleted() && ordersCompleted.isStartThirdDayCompleted() && ordersCompleted.isSearchInstallCompleted() && ordersCompleted.isStart15secCompleted() && ordersCompleted.isWriteReviewCompleted()) {
            ActiveTasks activeTasks = realm.where(ActiveTasks.class).equalTo("id", order.get_id()).findFirst();
            activeTasks.setTaskFinished(true);
        }
    }

    //закрываем реалм после работы с объектом
    public void closeRealm() {
        // The null check only covers a missing instance. After closing, results returned by
        // getActiveThirdDayTasks can no longer be read.
        if (realm != null) {
            realm.close();
        }
    }

}
