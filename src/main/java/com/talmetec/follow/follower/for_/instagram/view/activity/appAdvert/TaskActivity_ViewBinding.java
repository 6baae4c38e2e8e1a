/*
 * Binds the TaskActivity fields to views found by ID under the activity's root view, and clears
 * them again on unbind. Each lookup goes through Utils.findRequiredViewAsType, so a missing view
 * or a view of the wrong type fails inside the constructor, with the quoted field name in the
 * message. After unbind, every bound field of the activity is null, and a second unbind throws
 * IllegalStateException.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.appAdvert;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetec.follow.follower.for_.instagram.R;

public class TaskActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
   */
  private TaskActivity target;

  @UiThread
  public TaskActivity_ViewBinding(TaskActivity target) {
    // Uses the window's decor view as the lookup root, so setContentView must already have run or
    // the required views will not be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskActivity_ViewBinding(TaskActivity target, View source) {
    this.target = target;

    // Fields are assigned directly on the activity, so they must not be private there, and each
    // view's type in the layout must match the class passed here.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.titleTV, "field 'titleTV'", TextView.class);
    target.descriptionReviewTV = Utils.findRequiredViewAsType(source, R.id.descriptionReviewTV, "field 'descriptionReviewTV'", TextView.class);
    target.firstTaskDescriptionTV = Utils.findRequiredViewAsType(source, R.id.firstTaskDescriptionTV, "field 'firstTaskDescriptionTV'", TextView.class);
    target.thirdDayTV = Utils.findRequiredViewAsType(source, R.id.thirdDayTV, "field 'thirdDayTV'", TextView.class);
    target.fourthTaskTV = Utils.findRequiredViewAsType(source, R.id.fourthTaskTV, "field 'fourthTaskTV'", TextView.class);
    target.firstTaskLL = Utils.findRequiredViewAsType(source, R.id.firstTaskLL, "field 'firstTaskLL'", LinearLayout.class);
    target.secondTaskLL = Utils.findRequiredViewAsType(source, R.id.secondTaskLL, "field 'secondTaskLL'", LinearLayout.class);
    target.thirdTaskLL = Utils.findRequiredViewAsType(source, R.id.thirdTaskLL, "field 'thirdTaskLL'", LinearLayout.class);
    target.fourthTaskLL = Utils.findRequiredViewAsType(source, R.id.fourthTaskLL, "field 'fourthTaskLL'", LinearLayout.class);
    target.fifthTaskLL = Utils.findRequiredViewAsType(source, R.id.fifthTaskLL, "field 'fifthTaskLL'", LinearLayout.class);
    target.findInstallBTN = Utils.findRequiredViewAsType(source, R.id.findInstallBTN, "field 'findInstallBTN'", Button.class);
    target.start15secAppBTN = Utils.findRequiredViewAsType(source, R.id.start15secAppBTN, "field 'start15secAppBTN'", Button.class);
    target.writeReviewBTN = Utils.findRequiredViewAsType(source, R.id.writeReviewBTN, "field 'writeReviewBTN'", Button.class);
    target.likeReviewsBTN = Utils.findRequiredViewAsType(source, R.id.likeReviewsBTN, "field 'likeReviewsBTN'", Button.class);
    target.startThirdDayBTN = Utils.findRequiredViewAsType(source, R.id.startThirdDayBTN, "field 'startThirdDayBTN'", Button.class);
    target.minimalPriceTV = Utils.findRequiredViewAsType(source, R.id.minimalPriceTV, "field 'minimalPriceTV'", TextView.class);
    target.reviewPriceTV = Utils.findRequiredViewAsType(source, R.id.reviewPriceTV, "field 'reviewPriceTV'", TextView.class);
    target.goodReviewTopPriceTV = Utils.findRequiredViewAsType(source, R.id.goodReviewTopPriceTV, "field 'goodReviewTopPriceTV'", TextView.class);
    target.thirdDayPriceTV = Utils.findRequiredViewAsType(source, R.id.thirdDayPriceTV, "field 'thirdDayPriceTV'", TextView.class);
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.descriptionTV, "field 'descriptionTV'", TextView.class);
    target.progressRl = Utils.findRequiredViewAsType(source, R.id.progressRl, "field 'progressRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local and nulls the field before clearing the views, so a repeated call
    // hits the check below instead of touching the activity again.
    TaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each reference lets the views be released with the activity; any binding added in
    // the constructor needs a matching null here.
    target.titleTV = null;
    target.descriptionReviewTV = null;
    target.firstTaskDescriptionTV = null;
    target.thirdDayTV = null;
    target.fourthTaskTV = null;
    target.firstTaskLL = null;
    target.secondTaskLL = null;
    target.thirdTaskLL = null;
    target.fourthTaskLL = null;
    target.fifthTaskLL = null;
    target.findInstallBTN = null;
    target.start15secAppBTN = null;
    target.writeReviewBTN = null;
    target.likeReviewsBTN = null;
    target.startThirdDayBTN = null;
    target.minimalPriceTV = null;
    target.reviewPriceTV = null;
    target.goodReviewTopPriceTV = null;
    target.thirdDayPriceTV = null;
    target.descriptionTV = null;
    target.progressRl = null;
  }
}
