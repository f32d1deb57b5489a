/*
 * Hosts the process list and the details page in one container, swapping the two shared instances
 * with fragment transactions. Selecting a process switches to mode 2 and stores it; once the
 * details view is ready it calls back and startProcess runs with that stored process. setMode(1)
 * first leaves the details send layout if it is showing, and only otherwise returns to the list.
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
import com.fennevik.model.beans.ProcessBean;

/**
 * 流程页面
 * 在流程列表和流程详情之间切换
 */
public class ProcessFragment extends Fragment{
    /**
     * 1 for the list, 2 for details; onCreateView shows this page again when the view is
     * re-created.
     */
    private int mode=1;

    private ModeChangeListener listener;
    private ProcessBean selectedProcess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_list_process,container,false);
        setMode(mode);
        ProcessDetailsFragment.getInstance().setListener(new ProcessDetailsFragment.ProcessActionListener() {
            @Override
            public void onViewReady() {
                ProcessDetailsFragment.getInstance().startProcess(selectedProcess);
            }
        });
        ProcessListFragment.getInstance().setListener(new ProcessListFragment.ProcessSelectListener() {
            @Override
            public void onProcessSelected(ProcessBean process) {
                mode=2;
                setMode(mode);
                // The committed transaction runs later, so the details view and its onViewReady
                // read this value after it is set.
                selectedProcess=process;
            }
        });
        return view;
    }

    /**
     * Modes other than 1 and 2 still notify the listener and commit an empty transaction.
     */
    public void setMode(int mode){
        if(mode==1&&ProcessDetailsFragment.getInstance().state==2){
            ProcessDetailsFragment.getInstance().back();
        }else{
            if(listener!=null){
                listener.onModeChanged(mode);
            }
            FragmentManager manager=getFragmentManager();
            FragmentTransaction transaction=manager.beginTransaction();
            if(mode==1){
                transaction.replace(R.id.ll_process,ProcessListFragment.getInstance());
            }else if(mode==2){
                transaction.replace(R.id.ll_process,ProcessDetailsFragment.getInstance());
            }
            transaction.commit();
        }
    }

    /**
     * Forwards to the list page, which reloads for the new type.
     */
    public void setListType(int type){
        ProcessListFragment.getInstance().setListType(type);
    }

    public void setListener(ModeChangeListener listener){
        this.listener=listener;
    }


    /**
     * 各个Fragment切换模式
     */
    public interface ModeChangeListener{
        void onModeChanged(int mode);
    }
}
