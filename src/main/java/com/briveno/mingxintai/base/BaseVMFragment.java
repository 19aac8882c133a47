/*
 * Base for fragments backed by a BaseViewModel. Once the layout is inflated, onViewCreated stores
 * the model returned by initVM, then runs initView, initData and startObserve in that order, so
 * every later hook can read it through getMViewModel. The fragment also owns one LoadingDialog,
 * built on first use: showProgressBar shows it with new text, and closeProgressBar closes it,
 * which also happens when the view is destroyed.
 */
package com.briveno.mingxintai.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

/**
 * Same order as BaseVMActivity: the view model is created first, then initView(), initData() and
 * startObserve() run once the layout is inflated. Kotlin subclasses read the view model as
 * mViewModel.
 */
public abstract class BaseVMFragment<VM extends BaseViewModel> extends Fragment {

    private VM mViewModel;

    private LoadingDialog progressBar;

    public VM getMViewModel() {
        return mViewModel;
    }

    public void setMViewModel(VM viewModel) {
        mViewModel = viewModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initVM runs each time the view is created, so a fragment whose view is rebuilt asks for
        // its model again. The model is stored before initView, so the later hooks see the new
        // one.
        mViewModel = initVM();
        initView();
        initData();
        startObserve();
    }

    public abstract int getLayoutResId();

    public abstract VM initVM();

    public abstract void initView();

    public abstract void initData();

    public abstract void startObserve();

    public NavController nav() {
        return NavHostFragment.findNavController(this);
    }

    public void showProgressBar(String loadingText) {
        if (progressBar == null) {
            // requireContext throws if the fragment is not attached. After the first call the same
            // dialog is reused and only its text changes.
            progressBar = new LoadingDialog(requireContext());
        }
        progressBar.setLoadingText(loadingText);
        progressBar.show();
    }

    public void closeProgressBar() {
        if (progressBar != null) {
            progressBar.close();
        }
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog here keeps it from outliving the fragment's view.
        closeProgressBar();
        super.onDestroyView();
    }
}
