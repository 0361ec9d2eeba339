/*
 * Coordinates the throttling sources and forwards calls from the caller to them. onCreate must run
 * first to fill the source list; until startMeasure is called, the three query methods only log
 * and return. Sources are tried in list order, power first, then hardware temperature.
 */
package com.obbetix.blackdesertm.hardwarePerformance;

import android.app.Activity;
import android.util.Log;

import com.obbetix.blackdesertm.JniExportClass;

import java.util.Vector;

public class HardwarePerformanceHelper {

    private Activity _activity =  null;
    /**
     * List order decides which source wins in updateThrottlingMeasure.
     */
    private Vector<BaseMeasure> _measureList = new Vector<>();
    private boolean    _isStartMeasure    = false;

    public HardwarePerformanceHelper(final Activity activity)
    {
        _activity = activity;
    }

    /**
     * Call once; a second call would add duplicate sources.
     */
    public void onCreate(){
        _measureList.add(new MeasureByPower(_activity));
        _measureList.add(new MeasureByHardwareTemperature(_activity));

        for (BaseMeasure measure : _measureList)
            measure.onCreate();
    }

    public void startMeasure()
    {
        _isStartMeasure = true;
    }

    public void stopMeasure()
    {
        _isStartMeasure = false;
    }

    /**
     * True as soon as any source reports support.
     */
    public boolean isThrottlingCheckSupport(){
        boolean isSupport = false;
        for (BaseMeasure measure : _measureList) {
            if(measure.isSupportMeasure()) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    /**
     * Only sources of category eCategory_SamsungSDK are called; neither source added in onCreate
     * has that category, so with them alone this does nothing.
     */
    public void trySetFrequencyLevel(final int level, final int throttlingCheckMethodBottleNeckCategory){

        if(!_isStartMeasure)
        {
            Log.e("Abyss", "[ Throttling State ] Throttling measurement has not started.");
            return;
        }

        for (BaseMeasure measure : _measureList )
        {
            if(BaseMeasure.ThrottlingMeasureCategoryType.eCategory_SamsungSDK.getValue() == measure.getMeasureCategoryType().getValue())
                measure.trySetFrequencyLevel(level, throttlingCheckMethodBottleNeckCategory);
        }
    }

    /**
     * Returns -1 both before startMeasure and when no supported source matches. Example: category
     * 0 reaches the power source when it is supported.
     */
    public  int getCurrentLevel(final int throttlingMeasureCategory){

        if(!_isStartMeasure)
        {
            Log.e("Abyss", "[ Throttling State ] Throttling measurement has not started.");
            return -1;
        }

        int currentLevel = -1;
        for (BaseMeasure measure : _measureList )
        {
            if(measure.getMeasureCategoryType().getValue() == throttlingMeasureCategory)
            {
                if(true == measure.isSupportMeasure()) {
                    currentLevel = measure.getCurrentLevel();
                    break;
                }
            }
        }
        return currentLevel;
    }

    public void updateThrottlingMeasure(final float currentFPS, final int throttlingCheckMethodBottleNeckCategory){

        if(!_isStartMeasure)
        {
            Log.e("Abyss", "[ Throttling State ] Throttling measurement has not started.");
            return;
        }

        // The first supported source handles the update and ends the loop, so on devices where the
        // power source works the temperature source is never polled here.
        for (BaseMeasure measure : _measureList)
        {
            boolean ret = measure.updateThrottlingMeasure(currentFPS, throttlingCheckMethodBottleNeckCategory);
            if(true == ret)
                return;
        }

        // Reached only when no source handled the update, on every such call, with the level
        // arguments set to 0.
        JniExportClass.onThrottlingCallback(BaseMeasure.CallbackEventType.eEvent_NotSupport.getValue(), 0, 0, 0);
    }

}
