package com.sydalio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import logging.Logger2;
import store.AppStore;
import store.ApplangaCallback;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SydalioManager
{

  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  public boolean draftMode2 = false;

  public String apiKey = null;

  public Context context = null;
  public Resources resources=null;

  public boolean initialized = false;

  public final HashMap<String, HashMap<String, String>> translationCache =
    new HashMap<>();

  public String currentLanguage;
  public String baseUrl = "https://sdkapicdn.sydalio.com";
 public List<String> allowedHosts;
  public interface GestureListener
  {
    void onGesture(MotionEvent event);
    boolean consumeSwipe();
  }

  public class SwipeGestureDetector implements GestureListener
  {
    public Map<Integer, TouchTracker> trackers;
    public int requiredPointers;
    public float minSwipeDistance;
    public long maxSwipeTime;
    public int matchCount = 0;
    public int activePointers; // active fingers on the screen

    public SwipeGestureDetector(int requiredPointers)
    {
      this.trackers = new HashMap<Integer, TouchTracker>();
      this.requiredPointers = requiredPointers;
      // Values are in MotionEvent units: pixels and milliseconds of event time.
      minSwipeDistance = 270;
      maxSwipeTime = 800;
      activePointers = 0;
    }

    private void trackPoint(int id, float x, float y, long time)
    {
      TouchTracker touchTracker = trackers.get(id);
      if (null == touchTracker)
      {
        touchTracker = new TouchTracker(new PointF(x, y), time);
        trackers.put(id, touchTracker);
      }

      touchTracker.update(x, y, time);

      float dt = time - touchTracker.startTime;
      float dy = Math.abs(y - touchTracker.startPoint.y);

      // A swipe is vertical only: more than 270 px of y travel in under 800 ms while the tracker
      // is still continuous. For example, y going from 100 to 400 within 500 ms gives dy 300,
      // which is a swipe. Once set, swipeDetected stays true until the tracker is removed or
      // cleared.
      if (touchTracker.continuous && dt < maxSwipeTime && dy > minSwipeDistance)
      {
        Logger2.info("This is a swipe %s", Math.signum(y - touchTracker.startPoint.y));
        touchTracker.swipeDetected = true;
      }
    }

    @Override
    public void onGesture(MotionEvent event)
    {
      if(!isDraftMode())
      {
        Logger2.debug("not in draft mode, skipping gesture check");
        return;
      }

      boolean isPointerUp = false;
      // ACTION_MASK strips the pointer-index bits, so the POINTER_DOWN and POINTER_UP cases match
      // for any finger.
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      switch(action)
      {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          ++activePointers;
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          isPointerUp = true;
          break;
        case MotionEvent.ACTION_CANCEL:
          isPointerUp = true;
          break;
      }

      // Trackers are dropped whenever the finger count differs from requiredPointers, so a swipe
      // only counts if it is made entirely with exactly that many fingers. A lift in this state
      // still lowers activePointers, but never below zero.
      if(activePointers != requiredPointers)
      {
        if(isPointerUp && activePointers > 0)
        {
          --activePointers;
        }
        trackers.clear();
        return;
      }

      int historySize = event.getHistorySize();
      int pointerCount = event.getPointerCount();
      // Historical samples are fed before the current position so that each tracker sees its
      // points in time order.
      for(int i = 0; i < historySize; ++i)
      {
        for(int p = 0; p < pointerCount; ++p)
        {
          int id = event.getPointerId(p);
          float x = event.getHistoricalX(p, i);
          float y = event.getHistoricalY(p, i);
          long t = event.getHistoricalEventTime(i);
          trackPoint(id, x, y, t);
        }
      }

      for(int p = 0; p < pointerCount; ++p)
      {
        int id = event.getPointerId(p);
        float x = event.getX(p);
        float y = event.getY(p);
        long t = event.getEventTime();
        trackPoint(id, x, y, t);
      }

      if(isPointerUp)
      {
        int pointerIndex = event.getActionIndex();

        int id = -1;
        // The action index can lie beyond the current pointers. In that case the id is taken from
        // a tracked pointer that is no longer in the event, and if several qualify, the last one
        // iterated wins.
        if(pointerIndex >= event.getPointerCount())
        {
          // corresponding tracker is no longer part of the event, look for it!
          for(Integer tracked : trackers.keySet())
          {
            if(event.findPointerIndex(tracked) < 0)
            {
              id = tracked;
            }
          }
        }
        else
        {
          id = event.getPointerId(pointerIndex);
        }

        // The lifted pointer is tracked above before the count drops, so its final position is
        // still recorded.
        if(activePointers > 0)
        {
          --activePointers;
        }

        if(!trackers.containsKey(id))
        {
          Logger2.debug("Error :  touchtracker not found!");
          return;
        }
        TouchTracker tr = trackers.get(id);
        float dt = event.getEventTime() - tr.startTime;
        float dy = Math.abs(event.getY() - tr.startPoint.y);
        Logger2.debug("  pointer %d: (%f,%f), continuous %s, ismatch %s, swipeTime %s, swipeDist %s",
          id, event.getX(), event.getY(), tr.continuous, tr.swipeDetected, dt, dy);
        trackers.remove(id);
      }
    }

    @Override
    public boolean consumeSwipe()
    {
        // Outside draft mode, the counters are reset so that stale state cannot trigger a match
        // after draft mode is entered again.
        if(!isDraftMode())
        {
          matchCount = 0;
          activePointers = 0;
          return false;
        }

        for(Integer id : trackers.keySet())
        {
          TouchTracker tr = trackers.get(id);
          if(tr.swipeDetected)
          {
            matchCount++;
          }
        }

        int n = requiredPointers;
        int m = matchCount;
        matchCount = 0;

        // Returns true only when exactly requiredPointers trackers detected a swipe. matchCount is
        // recounted from zero on every call.
        if(n == m)
        {
          activePointers = 0;
          return true;
        }

        return false;
    }

  }

  public class TouchTracker
  {
    public PointF startPoint;
    public long startTime;
    public long lastStableTime;
    public float lastX;
    public float lastY;
    public long maxStillTime;
    public boolean continuous;
    public boolean swipeDetected;

    public TouchTracker(PointF start, long time)
    {
      lastStableTime = -1;
      continuous = true;
      swipeDetected = false;

      this.startPoint = start;
      this.startTime = time;
      this.maxStillTime = 100;

      lastX = start.x;
      lastY = start.y;
    }

    public void update(float x, float y, long time)
    {
      if(x == lastX && y == lastY)
      {
        lastStableTime = time;
      }
      else
      {
        lastStableTime = -1;
      }

      long dt = time - lastStableTime;
      if(lastStableTime > 0 && dt > maxStillTime)
      {
        continuous = false;
      }

      lastX = x;
      lastY = y;
    }
  }

  /**
   * timer that sends missing translations once it finishes
   */
  public class MissingTranslationTimer extends CountDownTimer
  {
    public SydalioManager owner;

    public MissingTranslationTimer(long millisInFuture, SydalioManager owner)
    {
      super(millisInFuture, 1000);
      this.owner = owner;
    }

    @Override
    public void onTick(long arg0)
    {
    }

    @Override
    public void onFinish()
    {
      int n;
      // Reads and the clear both synchronize on the object returned by
      // getMissingTranslations(owner).
      synchronized (getMissingTranslations(owner))
      {
        n = getMissingTranslations(owner).size();
      }

      if(n > 0)
      {
        Logger2.info("Send missing Translations.");

        owner.syncMissingTranslations(null, null, new ApplangaCallback()
        {
          @Override
          public void onResult(boolean didUpdate)
          {
            if(didUpdate)
            {
              synchronized (getMissingTranslations(owner))
              {
                Logger2.verbose("Updated missing Translations.");
                getMissingTranslations(owner).clear();
              }
            }
          }
        });
      }

      // The timer is marked inactive right away, even while the sync is still pending. The list is
      // cleared only once the callback reports an update.
      setTimerActive(owner, false);
    }
  }

  public class PinDialogTimer extends CountDownTimer
  {
    public SydalioManager owner;
    /**
     * Held weakly so a pending timer does not keep the activity alive. onFinish does nothing if it
     * has been collected.
     */
    public WeakReference<Activity> activityRef;

    public boolean running;

    public PinDialogTimer(long millisInFuture, SydalioManager owner)
    {
      // The interval equals the duration, so onTick does no periodic work and only onFinish
      // matters.
      super(millisInFuture, millisInFuture);
      this.owner = owner;
      this.running = false;
    }

    @Override
    public void onTick(long arg0)
    {
    }

    public void stop()
    {
      running = false;
      cancel();
    }

    public void startWithActivity(Activity act)
    {
      running = true;
      activityRef = new WeakReference<Activity>(act);
      // Cancelling before start makes each call restart the full countdown.
      super.cancel();
      super.start();
    }

    @Override
    public void onFinish()
    {
      if (activityRef.get() == null)
      {
        return;
      }

      final Activity activity = activityRef.get();
      // The dialog must be created and shown on the UI thread, while timer callbacks may run
      // elsewhere.
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          final Dialog dialog = new Dialog(activity);

          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.sydalio_login);

          // dialog title
          TextView tvtitle = (TextView) dialog.findViewById(R.id.sydalio_pin_title);
          tvtitle.setText(isDraftMode() ? "Disable Draft Mode" : "Enable Draft Mode");

          // ok : verify pin
          Button buttonOk = (Button) dialog.findViewById(R.id.sydalio_button_ok);
          buttonOk.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              final EditText etPassword = (EditText) dialog.findViewById(R.id.sydalio_password);
              final String password = etPassword.getText().toString();

              verifyPin(password, dialog);
            }
          });

          // abort : dismiss dialog
          Button buttonAbort = (Button) dialog.findViewById(R.id.sydalio_button_abort);
          buttonAbort.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              dialog.dismiss();
            }
          });

          reloadTranslations(SydalioManager.this);

          dialog.show();
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      });
    }

    private void verifyPin(String pw, Dialog dialog)
    {
      // pinSource must hold at least 4 characters, or substring throws. Only its first four are
      // compared, ignoring case.
      final String pin = getInstance(owner).pinSource.substring(0, 4);
      if (pw.equalsIgnoreCase(pin))
      {
        SydalioManager.applyActive(owner, !owner.isDraftMode());
        SydalioManager.clearDraftCache(owner);
        dialog.dismiss();
        getPollTimer(owner).stop();

        // The store is notified last, after the mode has been toggled, the draft cache cleared and
        // polling stopped.
        AppStore.onDraftModeChanged();
      } else {
        final EditText etPassword = (EditText) dialog.findViewById(R.id.sydalio_password);
        // Any running blink is cleared first, so a repeated wrong entry starts the animation over.
        etPassword.clearAnimation();

        // make message visible
        final TextView message = (TextView) dialog.findViewById(R.id.sydalio_pin_text);
        message.setText(getContext(SydalioManager.this).getString(R.string.ID_SYDALIO_WRONG_PIN));

        // and let it blink
        Animation blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(200);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(1);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        message.startAnimation(blinkAnimation);
      }
    }
  }

  public class CollectedString
  {
    public String key;
    public String value;
    public int x, y;
    public int width, height;

    public CollectedString(String k, String v)
    {
      key = k;
      value = v;
      // -1 marks a position and size that are not known.
      x = -1;
      y = -1;
      width = -1;
      height = -1;
    }

    public CollectedString(String k, String v, int x, int y, int width, int height)
    {
      this.key = k;
      this.value = v;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    @Override
    public String toString()
    {
      return CollectedString.class.getSimpleName()
        + System.getProperty("line.separator") + "key : " + key
        + System.getProperty("line.separator") + "value : " + value
        + System.getProperty("line.separator") + "x : " + x
        + System.getProperty("line.separator") + "y : " + y
        + System.getProperty("line.separator") + "width : " + width
        + System.getProperty("line.separator") + "height : " + height;
    }
  }
  public static int batchSize2 = 20;
}
