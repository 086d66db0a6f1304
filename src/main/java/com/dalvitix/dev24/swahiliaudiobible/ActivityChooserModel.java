/*
 * Keeps one shared model per history file name of the activities that can handle an intent, ranked
 * using a list of past choices. getInstance creates or reuses the model and queues a background
 * history load; setIntent asks the PackageManager for matching activities and fills the list.
 * chooseActivity and setDefaultActivity each add a history record. Adding a record trims the
 * history to its limit, queues a background write, and re-ranks the list through the sorter before
 * observers are notified. setIntent, sortAndNotify and addHistoricalRecord change the list and
 * history while holding instanceLock.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Extends DataSetObservable, so registered observers get notifyChanged when the ranked list is
 * rebuilt or cleared.
 */
class ActivityChooserModel
        extends DataSetObservable
{
  static final String TAG = ActivityChooserModel.class.getSimpleName();
  /**
   * Guards sDataModels, the process-wide map from history file name to its single model.
   */
  private static final Object sRegistryLock = new Object();
  private static final Map<String, ActivityChooserModel> sDataModels = new HashMap<>();
  /**
   * A single background thread runs the load and persist tasks one at a time, in the order they
   * were submitted, so a write queued after a load never overtakes it.
   */
  private static final Executor sSerialExecutor = Executors.newSingleThreadExecutor();
  /**
   * Candidate activities, each paired with a weight. Index 0 is the default for getDefaultActivity
   * and setDefaultActivity.
   */
  private final List<ResolveInfoWeight> activities = new ArrayList<>();
  private ChooseActivityListener onChooseActivityListener;
  final String historyFileName;
  private Intent intent;
  /**
   * Ranks the activity list using the history. sortAndNotify does nothing while this is null.
   */
  private PairListConsumer activitySorter
          = new PackageScoreRanker(this, (byte) 0);

  final List<ActivityTimeWeight> historicalRecords = new ArrayList<>();
  /**
   * Starts true so the first getInstance queues a load. It is cleared when a load is queued and
   * set again once a write is queued.
   */
  private boolean canReadHistory = true;
  final Context context;
  private boolean historyRead = false;
  /**
   * Maximum number of history records kept. trimHistory drops the oldest records beyond this
   * count.
   */
  private int historyLimit = 50;

  final Object instanceLock = new Object();
  boolean historyChanged = true;
  /**
   * A Handler built with no Looper argument binds to the constructing thread's looper, so the
   * constructor must run on a thread that has one.
   */
  final Handler handler = new Handler();

  private ActivityChooserModel(Context paramContext, String historyFileName)
  {
    // Stores the application context, since the model lives on in the static registry after
    // callers are gone.
    context = paramContext.getApplicationContext();
    String str;
    boolean bool;
    // Appends ".xml" only to a non-empty name that lacks it. "recent" becomes "recent.xml",
    // "recent.xml" is kept, and a null or empty name is kept as is, which later turns off both
    // loading and writing.
    if ((!TextUtils.isEmpty(historyFileName)) && (!historyFileName.endsWith(".xml"))) {
        bool = true;
    }
    else {
        bool = false;
    }
    if (bool)
    {
      str = historyFileName + ".xml";
      this.historyFileName = str;
    }
    else
    {
      this.historyFileName = historyFileName;
    }
  }

  /**
   * Returns the single model for the given name, creating and registering it on first request. A
   * null name is allowed as a map key.
   */
  public static ActivityChooserModel getInstance(Context paramContext, String paramString)
  {
    ActivityChooserModel localActivityChooserModel;
    Object localObject1 = sRegistryLock;
    synchronized (localObject1)
    {
      localActivityChooserModel = sDataModels.get(paramString);
      if (localActivityChooserModel == null)
      {
        localActivityChooserModel = new ActivityChooserModel(paramContext, paramString);
        sDataModels.put(paramString, localActivityChooserModel);
      }
      Object localObject3 = localActivityChooserModel.instanceLock;
      synchronized (localObject3)
      {
        // A load is queued only when reads are allowed and the history changed. Clearing
        // canReadHistory stops later calls from queueing another load until a write sets it again.
        // historyRead is set even when an empty name means nothing is loaded.
        if ((localActivityChooserModel.canReadHistory) && (localActivityChooserModel.historyChanged))
        {
          localActivityChooserModel.canReadHistory = false;
          localActivityChooserModel.historyRead = true;
          String str = localActivityChooserModel.historyFileName;
          boolean bool = TextUtils.isEmpty(str);
          if (!bool)
          {
            // history is loaded in the background
            Executor localExecutor2 = sSerialExecutor;
            byte b = 0;
            Runnable runnable = new LoadHistoryTask(localActivityChooserModel, b);
            localExecutor2.execute(runnable);
          }
        }
      }
    }
    return localActivityChooserModel;
  }

  /**
   * Returns the result of ArrayList.add, which is true. Throws IllegalStateException if no
   * getInstance call has marked the history as read.
   */
  private boolean addHistoricalRecord(ActivityTimeWeight paramHistoricalRecord)
  {
      boolean localObject4;
      synchronized (this.instanceLock)
      {
          boolean bool = this.historicalRecords.add(paramHistoricalRecord);
          localObject4 = bool;

          if (bool)
          {
              this.historyChanged = true;
              // Trimming before the write is queued means the list holds at most historyLimit
              // records at that point.
              this.trimHistory();
              synchronized (this.instanceLock)
              {
                  if (!this.historyRead) {
                      throw new IllegalStateException("No preceding call to #readHistoricalData");
                  }
                  boolean bool2 = this.historyChanged;
                  if (bool2) {
                      // Resetting these flags lets the next getInstance queue a reload, but only
                      // after the history changes again.
                      this.historyChanged = false;
                      this.canReadHistory = true;
                      String str = this.historyFileName;
                      boolean bool3 = TextUtils.isEmpty(str);
                      if (!bool3) {
                          // history is written in the background
                          Executor localExecutor = sSerialExecutor;
                          Runnable localRunnable = new PersistHistoryTask(this, (byte) 0);
                          localExecutor.execute(localRunnable);
                      }
                  }
              }
              this.sortAndNotify();
          }
      }
      return localObject4;
  }

  /**
   * Passes the activity list and a read-only view of the history to the sorter, then notifies
   * observers. With no sorter or an empty list, it neither sorts nor notifies.
   */
  final void sortAndNotify()
  {
      Object objectINSTANCE;
      synchronized (objectINSTANCE = this.instanceLock) {
          if ((this.activitySorter != null) && (!this.activities.isEmpty())) {
              PairListConsumer pListCon = this.activitySorter;
              Intent intentLocal = this.intent;
              List<ActivityTimeWeight> list = Collections.unmodifiableList(historicalRecords);
              pListCon.apply(this.activities, list);
              notifyChanged();
          }
      }
  }

  /**
   * Removes from index 0, the oldest end since records are appended. With 53 records and a limit
   * of 50, m is 3, so index 0 is removed three times. Its one caller holds instanceLock.
   */
  final void trimHistory()
  {
      List<ActivityTimeWeight> localList2 = this.historicalRecords;
      int m = localList2.size();
      m -= this.historyLimit;
      if (m > 0) {
          this.historyChanged = true;
          for (int n = 0; n < m; n++) {
              localList2.remove(0);
          }
      }
  }

  public final int getActivityCount()
  {
      Object localObject2 = this.instanceLock;
      synchronized (localObject2)
    {
      int i = this.activities.size();
        return i;
    }
  }

  /**
   * Linear search by reference, not equals. Only the exact ResolveInfo objects held in the list
   * match; returns -1 when none does.
   */
  public final int getActivityIndex(ResolveInfo resolveInfo2)
  {
      List<ResolveInfoWeight> localList2 = this.activities;
      int j = localList2.size();
      for (int i1 = 0; i1 < j; i1++)
      {
          ResolveInfoWeight localResolveInfoWeight = localList2.get(i1);
          ResolveInfo resolveInfo1 = localResolveInfoWeight.resolveInfo;
          if (resolveInfo1 == resolveInfo2) {
              return i1;
          }
      }
      int i2 = -1;
      return i2;
  }

  /**
   * Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
   */
  public final ResolveInfo getActivity(int index)
  {
      Object objectINSTANCE;
      ResolveInfo resolveInfo;
      objectINSTANCE = this.instanceLock;
      synchronized (objectINSTANCE)
      {
          ResolveInfoWeight resolveInfoWeight = activities.get(index);
          resolveInfo = resolveInfoWeight.resolveInfo;
          return resolveInfo;
      }
  }

  /**
   * The list is rebuilt only when a different Intent object is given; passing the same reference
   * again changes nothing. A null intent clears the list and notifies observers.
   */
  public final void setIntent(Intent intent)
  {
      Object objectINSTANCE;
      objectINSTANCE = instanceLock;
      synchronized (objectINSTANCE)
      {
          if (this.intent != intent)
          {
              this.intent = intent;
              activities.clear();
          if (this.intent != null)
          {
              Context localContext = this.context;
              PackageManager localPackageManager = localContext.getPackageManager();
              Intent intent2 = this.intent;
              // Flags 0 means the query asks for no extra match options.
              List<ResolveInfo> localList2 = localPackageManager.queryIntentActivities(intent2, 0);
              int size = localList2.size();
              ResolveInfo localResolveInfo;
              for (int i = 0; i < size; i++)
              {
                  localResolveInfo = localList2.get(i);
                  List<ResolveInfoWeight> activityList = this.activities;
                  ResolveInfoWeight localResolveInfoWeight1 = new ResolveInfoWeight(this, localResolveInfo);
                  activityList.add(localResolveInfoWeight1);
              }
              // If the query finds nothing, sortAndNotify skips, so observers are told directly
              // that the list was cleared.
              this.sortAndNotify();
              if (this.activities.isEmpty()) {
                  notifyChanged();
              }
          }
          else
          {
              notifyChanged();
          }
      }
     }
  }

  public final void setChooseActivityListener(ChooseActivityListener listener)
  {
      onChooseActivityListener = listener;
  }

  /**
   * Returns a copy of the current intent made explicit for the chosen activity. If a listener
   * returns true from onChooseActivity, the choice is vetoed: null is returned and no history is
   * recorded. Otherwise a record of weight 1.0 is added, which re-sorts the list.
   */
  public final Intent chooseActivity(int index)
  {
      ResolveInfoWeight chosen = this.activities.get(index);
      ComponentName componentName = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
      Intent localIntent2 = this.intent;
      Intent localIntent = new Intent(localIntent2);
      localIntent.setComponent(componentName);
      if (this.onChooseActivityListener != null)
      {
          new Intent(localIntent);
          boolean bool = this.onChooseActivityListener.onChooseActivity();
          if (bool)
          {
              return null;
          }
      }
      ActivityTimeWeight localHistoricalRecord = new ActivityTimeWeight(componentName, System.currentTimeMillis(), 1.0F);
      this.addHistoricalRecord(localHistoricalRecord);
      return localIntent;
  }

  /**
   * Returns the top of the ranked list, or null when there are no activities.
   */
  public final ResolveInfo getDefaultActivity() {
      ResolveInfo localResolveInfo;
      Object objectINSTANCE = this.instanceLock;

      synchronized (objectINSTANCE) {
          if (!this.activities.isEmpty()) {
              ResolveInfoWeight localResolveInfoWeight = activities.get(0);
              localResolveInfo = localResolveInfoWeight.resolveInfo;
              return localResolveInfo;
          }
          localResolveInfo = null;
      }
      return localResolveInfo;
  }


  /**
   * The record's weight is the current default's weight minus the chosen one's weight, plus 5. For
   * example, a default of 3.0 and a chosen weight of 1.0 give a record of 7.0. Throws
   * IndexOutOfBoundsException when the list is empty or the index is out of range.
   */
  public final void setDefaultActivity(int index)
  {
      ResolveInfoWeight chosen = this.activities.get(index);
      ResolveInfoWeight defaultWeight = this.activities.get(0);
      float weightOffset;
      if (defaultWeight != null) {
          // weigh the chosen activity above the current default
          float defaultWeightlocal = defaultWeight.weight;
          float chosenWeightlocal = chosen.weight;
          weightOffset = defaultWeightlocal - chosenWeightlocal + 5.0F;
      }
      else {
          weightOffset = 1.0F;
      }

      ComponentName componentName = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
      addHistoricalRecord(new ActivityTimeWeight(componentName, System.currentTimeMillis(), weightOffset));
  }
}
