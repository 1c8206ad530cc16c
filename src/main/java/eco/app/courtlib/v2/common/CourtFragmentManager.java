/*
 * Manages the fragment stack shown in the mainContainer of the host activity. Each add or replace
 * records a back-stack entry named with the same tag as the fragment, which is what lets
 * getCurrentFragment find the top fragment by name. After committing, pending transactions run at
 * once, so the new fragment is in place before the host CourtMainActivity updates its title. A
 * host of any other type throws ClassCastException.
 */
package eco.app.courtlib.v2.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

public class CourtFragmentManager {
	private static Fragment lastAttachedFragment  = null;
	
	
	/**
	 * Pops the top entry if there is one; removeCurrentFragment does the same. popBackStack is
	 * asynchronous, so the change is applied later on the main thread.
	 */
	public static void removeFragment(FragmentActivity act)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
	}

	public static void removeCurrentFragment(FragmentActivity act)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
	}
	
	public static void addFragment(FragmentActivity act, Fragment f, String tag)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();


		transaction.add(R.id.mainContainer, f, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
		fm.executePendingTransactions();

		((CourtMainActivity)act).setFragmentTitle();



	}
	
	public static void replaceFragment(FragmentActivity act, Fragment f, String tag)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.mainContainer, f, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
		fm.executePendingTransactions();

		((CourtMainActivity)act).setFragmentTitle();
	}
	

	/**
	 * Queues a pop for every current entry and then the add; executePendingTransactions runs them
	 * in order, leaving the new fragment as the only back-stack entry.
	 */
	public static void addFragmentOnMain(FragmentActivity act, Fragment f, String tag)
	{
		FragmentManager fm = act.getSupportFragmentManager();

		int count = fm.getBackStackEntryCount();
		for(int i=0; i<count; i++)
		{
			fm.popBackStack();
		}

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.mainContainer, f, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
		fm.executePendingTransactions();
		
		((CourtMainActivity)act).setFragmentTitle();
	}
	
	/**
	 * One asynchronous pop per entry empties the back stack, returning the container to what it
	 * held before any entry was added.
	 */
	public static void goToMain(FragmentActivity act)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		for(int i=0; i<count; i++)
		{
			fm.popBackStack();
		}
	}
	
	public static int getFragmentCount(FragmentActivity act)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		return  fm.getBackStackEntryCount();
	}
	
	/**
	 * Returns null when the stack is empty or when no fragment carries the top entry's name, which
	 * happens for entries added without a matching tag.
	 */
	public static Fragment getCurrentFragment(FragmentActivity act)
	{
		FragmentManager fm = act.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count == 0) {
			return null;
		}

		FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount()-1);
		Fragment topFragment = fm.findFragmentByTag(entry.getName());

		if(topFragment != null && topFragment instanceof Fragment)
		{
			return topFragment;
		}

		return null;
	}
}
