/*
 * Hosts the site list and the site details page in one container, swapping the two shared
 * instances. Clicking a site opens details with action 2, and the site action callback opens them
 * with action 3; once the details view is ready it reads the stored site and action through
 * setSiteAndMode. A save on the details page returns to the list with action -1.
 */
package com.fennevik.model.frags;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevik.model.R;
import com.fennevik.model.beans.SiteBean;

public class SiteFragment extends Fragment {
    /**
     * The value handed to the details page; this class passes -1, 2 and 3, and action 1 makes
     * switchPage reset the details description.
     */
    public int action=1;
    /**
     * Set to 2 by the list callbacks and back to 1 by switchPage; onCreateView opens the page it
     * names.
     */
    private int mode=1;
    private SiteModeChangeListener listener;
    private SiteBean selectedSite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_site,container,false);
        switchPage(mode,-1);
        SiteDetailsFragment.getInstance().setStepActionListener(new SiteDetailsFragment.StepActionListener() {
            @Override
            public void onViewReady() {
                SiteDetailsFragment.getInstance().setSiteAndMode(selectedSite,action);
            }

            @Override
            public void onSaved() {
                switchPage(1,-1);
            }
        });

        SiteListFragment.getInstance().setListener(new SiteListFragment.OnSiteActionListener() {
            @Override
            public void onSiteClick(SiteBean site) {
                mode=2;
                switchPage(mode,2);
                // The committed transaction runs later, so onViewReady reads this site after it is
                // set.
                selectedSite=site;
            }

            @Override
            public void onSiteAction(SiteBean site) {
                mode=2;
                selectedSite =site;
                switchPage(mode,3);
            }
        });

        return view;
    }

    /**
     * The listener hears of the mode before the transaction is committed. action is stored even
     * when switching to the list, and mode goes back to 1 there, so a re-created view opens the
     * list again.
     */
    public void switchPage(int mode,int action){
        this.action=action;
        if(listener!=null){
            listener.onModeChanged(mode);
        }
        FragmentManager manager=getFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        if(mode==1){
            this.mode=mode;
            transaction.replace(R.id.ll_site,SiteListFragment.getInstance());
        }else if(mode==2){
            transaction.replace(R.id.ll_site,SiteDetailsFragment.getInstance());
            if(action==1){
                SiteDetailsFragment.getInstance().requestDescriptionReset();
            }
        }
        // Modes other than 1 and 2 commit an empty transaction.
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared pages outlive this view, so they drop the listeners it set; the next view
        // sets them again.
        SiteDetailsFragment.getInstance().setStepActionListener(null);
        SiteListFragment.getInstance().setListener(null);
    }

    public void setListener(SiteModeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 各个Fragment切换模式
     */
    public interface SiteModeChangeListener{
        void onModeChanged(int mode);
    }
}
