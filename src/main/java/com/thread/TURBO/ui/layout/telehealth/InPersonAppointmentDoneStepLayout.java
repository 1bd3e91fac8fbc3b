/*
 * Shows the closing screen of an in-person visit. It displays the site name and a comma-joined
 * address taken from the resource manager. Tapping the address passes its text to the hosting
 * TeleHealthActivity's openGoogleMap. Pressing done records the step's task id as opened in the
 * shared activity-helper map, then advances the flow. initialize creates the address builder,
 * inflates the view and fills it, so it must run before any click. setCallbacks must be called
 * before done or back is used.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.ui.TeleHealthActivity;

import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

public class InPersonAppointmentDoneStepLayout extends RelativeLayout

    implements StepLayout, View.OnClickListener

{

  private StepCallbacks callbacks;
  private Step step;
  private StepResult result;
  private Context context;
  private TextView addressView;
  /**
   * Rebuilt on each initialize. Whether it is empty decides both the text shown and whether
   * tapping the address does anything.
   */
  private StringBuilder addressBuilder;
  /**
   * Assigned only when the built address is non-empty, together with the text shown in
   * addressView.
   */
  private String addressText;
  private TextView titleView;

  public InPersonAppointmentDoneStepLayout(Context context) {
    super(context);

    this.context = context;
  }

  public InPersonAppointmentDoneStepLayout(Context context,
      AttributeSet attrs) {
    super(context, attrs);
  }

  public InPersonAppointmentDoneStepLayout(Context context,
      AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Appends each non-empty part in the order address, city, state, country, zipcode. A part is
   * prefixed with ", " only when text already precedes it. For example, an empty street with city
   * "A" and zipcode "Z" gives "A, Z". The title is set only for a non-empty name; otherwise
   * titleView keeps its inflated text.
   */
  private void populateAddress() {
    InpersonSiteAddress address = MainApp.appComponents.getResourceManager()
        .getSiteAddress();
    if (!TextUtils.isEmpty(address.name)) {
      Sydalio.setText(titleView,
          address.name);
    }
    if (!TextUtils.isEmpty(address.address)) addressBuilder.append(address.address);

    if (!TextUtils.isEmpty(address.city)) {
      if (!TextUtils.isEmpty(addressBuilder)) {
        addressBuilder.append(", " + address.city);
      } else {
        addressBuilder.append(address.city);
      }
    }
    if (!TextUtils.isEmpty(address.state)) {
      if (!TextUtils.isEmpty(addressBuilder)) {
        addressBuilder.append(", " + address.state);
      } else {
        addressBuilder.append(address.state);
      }
    }
    if (!TextUtils.isEmpty(address.country)) {
      if (!TextUtils.isEmpty(addressBuilder)) {
        addressBuilder.append(", " + address.country);
      } else {
        addressBuilder.append(address.country);
      }
    }

    if (!TextUtils.isEmpty(address.zipcode)) {
      if (!TextUtils.isEmpty(addressBuilder)) {
        addressBuilder.append(", " + address.zipcode);
      } else {
        addressBuilder.append(address.zipcode);
      }
    }

    if (!TextUtils.isEmpty(addressBuilder)) {
      Sydalio.setText(addressView,
          addressBuilder);
      addressText = addressBuilder.toString();
    }

    // When every part is empty, the no-address string is shown in light grey instead.
    if (TextUtils.isEmpty(addressBuilder)) {
      Sydalio.setText(addressView,
          R.string.no_address_found);
      addressView.setTextColor(getResources().getColor(R.color.th_text_light_grey));
    }

  }

  @Override
  public View getLayout() {
    return this;
  }

  @Override
  public void initialize(Step step, StepResult result) {
    this.step = step;
    this.result = result != null ? result : new StepResult<>(step);
    // A fresh builder means a second initialize starts from an empty address instead of appending
    // to the old one.
    addressBuilder = new StringBuilder();

    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.layout_inperson_appointment_done,
        this,
        true);
    addressView = (TextView) view.findViewById(R.id.txt_address);
    titleView = (TextView) view.findViewById(R.id.txt_address_title);
    Button doneBtn = (Button) view.findViewById(R.id.btn_visit_done);
    addressView.setOnClickListener(this);
    doneBtn.setOnClickListener(this);

    populateAddress();

    setFilterTouchesWhenObscured(true);
  }

  @Override
  public boolean isBackEventConsumed() {
    // Back advances with ACTION_NEXT and returns true, reporting the event as consumed. The helper
    // map is updated only by the done button.
    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    return true;
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
    case R.id.txt_address:
      // The address is opened only when one was built. The context is cast to TeleHealthActivity,
      // so the layout must be hosted there.
      if (!TextUtils.isEmpty(addressBuilder)) {
        ((TeleHealthActivity) context).openGoogleMap(addressText);
      }
      break;

    case R.id.btn_visit_done:
      Map<String, ActivityOpenHelperModel> map = MainApp.appComponents.getResourceManager()
          .getActivityHelpers();
      // An existing entry keeps its isMultiple flag and a missing id gets (true, false). The same
      // pattern is used by AppointmentDoneStepLayout.
      if (map.get(((InPersonAppointmentDoneStep) step).taskId) != null) {
        map.put(((InPersonAppointmentDoneStep) step).taskId,
            new ActivityOpenHelperModel(true,
                map.get(((InPersonAppointmentDoneStep) step).taskId)
                    .isMultiple()));
      } else {
        map.put(((InPersonAppointmentDoneStep) step).taskId,
            new ActivityOpenHelperModel(true, false));
      }
      callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
      break;
    }
  }

  @Override
  public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }
}
