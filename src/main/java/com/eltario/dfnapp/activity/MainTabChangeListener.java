/*
 * Swaps the fragment shown in the main TabHost's content area whenever the tab changes. Each of
 * the five fragment types is found by a tag equal to its class name, and every one that exists is
 * detached in a single transaction. The fragment matching tabId is then attached again or, on
 * first use, created and added under that same tag so later lookups find it. The personal center
 * tab depends on login and the activity's startMode; if that check fails, the listener shows the
 * non-customer fragment, moves back to tab 0 and opens customer verification.
 */
package com.eltario.dfnapp.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import com.eltario.dfnapp.fragment.AppCenterFragment;
import com.eltario.dfnapp.fragment.CarCenterFragment;
import com.eltario.dfnapp.fragment.CustomerMainFragment;
import com.eltario.dfnapp.fragment.NotCustomerMainFragment;
import com.eltario.dfnapp.fragment.PersonalCenterFragment;
import com.eltario.dfnapp.util.Navigator;

final class MainTabChangeListener implements TabHost.OnTabChangeListener {
    final MainTabFragmentActivity activity;

    MainTabChangeListener(MainTabFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CustomerMainFragment customerFragment = (CustomerMainFragment) fm.findFragmentByTag(CustomerMainFragment.class.getName());
        NotCustomerMainFragment notCustomerFragment = (NotCustomerMainFragment) fm.findFragmentByTag(NotCustomerMainFragment.class.getName());
        PersonalCenterFragment personalFragment = (PersonalCenterFragment) fm.findFragmentByTag(PersonalCenterFragment.class.getName());
        CarCenterFragment carCenterFragment = (CarCenterFragment) fm.findFragmentByTag(CarCenterFragment.class.getName());
        AppCenterFragment appCenterFragment = (AppCenterFragment) fm.findFragmentByTag(AppCenterFragment.class.getName());
        // All detaches and the attach or add that follows share this one transaction, so only the
        // chosen fragment remains attached once it commits.
        FragmentTransaction ft = fm.beginTransaction();

        if (customerFragment != null) {
            ft.detach(customerFragment);
        }
        if (notCustomerFragment != null) {
            ft.detach(notCustomerFragment);
        }
        if (personalFragment != null) {
            ft.detach(personalFragment);
        }
        if (carCenterFragment != null) {
            ft.detach(carCenterFragment);
        }
        if (appCenterFragment != null) {
            ft.detach(appCenterFragment);
        }

        // tabId is compared case-insensitively with the class names; a tabId that matches none of
        // them leaves every fragment detached and the content area empty.
        if (tabId.equalsIgnoreCase(CustomerMainFragment.class.getName())) {
            if (customerFragment == null) {
                ft.add(android.R.id.tabcontent, new CustomerMainFragment(activity.app, activity, activity.context), CustomerMainFragment.class.getName());
            } else {
                ft.attach(customerFragment);
            }
        } else if (tabId.equalsIgnoreCase(NotCustomerMainFragment.class.getName())) {
            if (notCustomerFragment == null) {
                ft.add(android.R.id.tabcontent, new NotCustomerMainFragment(activity.app, activity, activity.context), NotCustomerMainFragment.class.getName());
            } else {
                ft.attach(notCustomerFragment);
            }
        } else if (tabId.equalsIgnoreCase(PersonalCenterFragment.class.getName())) {
            // It needs both a logged-in user and a startMode other than 0; if either check fails,
            // control goes to the else branch.
            if (activity.app.isLoggedIn() && activity.startMode != 0) {
                if (personalFragment == null) {
                    ft.add(android.R.id.tabcontent,
                            new PersonalCenterFragment(activity.app, activity, activity.context),
                            PersonalCenterFragment.class.getName());
                } else {
                    ft.attach(personalFragment);
                }
            } else {
                if (notCustomerFragment == null) {
                    ft.add(android.R.id.tabcontent, new NotCustomerMainFragment(activity.app, activity, activity.context), NotCustomerMainFragment.class.getName());
                } else {
                    ft.attach(notCustomerFragment);
                }
                // This branch commits and returns early, so the shared commit below is never
                // reached, because a transaction can be committed only once.
                // executePendingTransactions applies it at once, so setCurrentTab(0), which can
                // fire this listener again, finds the fragment by its tag.
                ft.commit();
                fm.executePendingTransactions();
                activity.tabHost.setCurrentTab(0);
                Navigator.openCustomerVerify(activity.context);
                return;
            }
        } else if (tabId.equalsIgnoreCase(CarCenterFragment.class.getName())) {
            if (carCenterFragment == null) {
                ft.add(android.R.id.tabcontent, new CarCenterFragment(activity.app, activity, activity.context), CarCenterFragment.class.getName());
            } else {
                ft.attach(carCenterFragment);
            }
        } else if (tabId.equalsIgnoreCase(AppCenterFragment.class.getName())) {
            if (appCenterFragment == null) {
                ft.add(android.R.id.tabcontent, new AppCenterFragment(activity.app, activity, activity.context), AppCenterFragment.class.getName());
            } else {
                ft.attach(appCenterFragment);
            }
        }

        ft.commit();
    }
}
