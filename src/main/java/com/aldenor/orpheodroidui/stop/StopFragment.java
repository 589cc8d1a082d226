package com.aldenor.orpheodroidui.stop;

import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

/**
 * The content of a stop screen: the stop named by its arguments in the current tour. StopActivity
 * calls its hooks.
 */
public abstract class StopFragment extends Fragment {

    public Stop mStop;
    public Tour mTour;
    public IDataPersistence dataPersistence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TourMLManager tml = TourMLManager.getInstance();
        mTour = tml.getCurrentTour();
        mStop = tml.getStopById(mTour, getArguments() == null ? null : getArguments().getString(StopFactory.ARG_STOP_ID));
        dataPersistence = new DataFilesPersistence(getContext());
    }

    public void finishActivity() {
        if (getActivity() != null) getActivity().finish();
    }

    /** The stop that chaining_next names, or null. */
    public Stop getChainingStop() {
        return TourMLManager.getInstance().getStopById(mTour, TourMLManager.getInstance().getProperty(mStop, "chaining_next"));
    }

    /** The stop that chaining_previous names, or null. */
    public Stop getPreviousChainingStop() {
        return TourMLManager.getInstance().getStopById(mTour, TourMLManager.getInstance().getProperty(mStop, "chaining_previous"));
    }

    public void openNextStop() {
        openStop(getChainingStop());
    }

    public void openPreviousStop() {
        openStop(getPreviousChainingStop());
    }

    /** Opens the stop in place of this one. */
    private void openStop(Stop stop) {
        FragmentActivity activity = getActivity();
        if (stop == null || activity == null) return;
        Intent intent = StopFactory.stopActivityIntent(activity, stop);
        startActivity(intent);
        finishActivity();
    }

    /** True for a stop within a chain of stops. */
    public boolean isChainedStop() {
        return getChainingStop() != null || getPreviousChainingStop() != null;
    }

    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    /** Pauses what the stop plays. */
    public void pause() {
    }

    /** Resumes what the stop plays. */
    public void resume() {
    }

    public void refresh() {
    }

    /** Releases what the stop holds, as its screen goes. */
    public void clear() {
    }

    /** Asked to pause by another stop, as it opens. */
    public void onPauseStop() {
    }

    public void onBackPressed() {
    }

    /** True when the stop handled the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
