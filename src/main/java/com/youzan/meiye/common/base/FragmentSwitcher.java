/*
 * Shows one fragment per container view at a time, hiding or removing whatever fragment is visible
 * there. show and replace both look for an existing fragment of the requested class in the
 * container, refresh or create its arguments, then build one fade-animated transaction and commit
 * it. Fragments hidden by show are recorded per container id in fragmentStacks. After each commit,
 * the outgoing and incoming fragments are posted to a main-looper Handler, whose handleMessage
 * walks their child fragments to set or clear getUserVisibleHint.
 */
package com.youzan.meiye.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentSwitcher implements Handler.Callback {

    /**
     * Maps a container id to the fragments hidden in it by show, oldest first.
     */
    private Map<Integer, List<Fragment>> fragmentStacks;
    private FragmentManager fragmentManager;
    private Handler handler = null;

    public FragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentStacks = new HashMap<>();
        this.fragmentManager = fragmentManager;
        // Runs hint changes on the main thread, after the calling show or replace has returned.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Matches any fragment in the manager with exactly this class and container id, visible or
     * not, so a hidden instance is reused instead of recreated.
     */
    private Fragment findFragment(@NonNull Class clazz, @IdRes int tag) {
        return findVisibleByClass(tag,clazz);
    }
    
    /**
     * A null fragment is created through the class's no-argument constructor with args or an empty
     * Bundle; if that throws, null comes back and callers show nothing. For an existing fragment,
     * non-empty args overwrite its Bundle in place, null args empty it, and an empty non-null
     * Bundle leaves it untouched.
     */
    private <T extends Fragment> Fragment prepareFragment(@NonNull Class<T> clazz,
                                                          @Nullable Bundle args,
                                                          Fragment fragment) {

        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
                Bundle argsTemp = args;
                if (argsTemp == null) {
                    argsTemp = new Bundle();
                }
                fragment.setArguments(argsTemp);
            } catch (Exception e) {
                e.printStackTrace();
                fragment = null;
            }
        } else {
            if (args != null && args.size() > 0) {
                Bundle arguments = fragment.getArguments();
                if (arguments != null) {
                    // Skipped when the caller passed the fragment's own Bundle, since clearing it
                    // first would wipe the data about to be copied.
                    if (args != arguments) {
                        arguments.clear();
                        arguments.putAll(args);
                    }
                } else {
                    fragment.setArguments(args);
                }
            } else if (args == null) {
                Bundle arguments = fragment.getArguments();
                if (arguments != null) {
                    arguments.clear();
                }
            }
        }

        return fragment;
    }

    /**
     * Keeps a fragment at most once per container: pushing A onto [A, B] gives [B, A], and pushing
     * C under an unknown tag starts [C].
     */
    private void pushToStack(int tag, Fragment fragment) {
        List<Fragment> fragments;
        if (fragmentStacks.containsKey(tag)) {
            fragments = fragmentStacks.get(tag);
            Iterator<Fragment> it = fragments.iterator();
            while (it.hasNext()) {
                Fragment item = it.next();
                if (item == fragment) {
                    fragments.remove(item);
                    // Stopping right after the removal avoids a ConcurrentModificationException on
                    // the next iterator step.
                    break;
                }
            }
        } else {
            fragments = new ArrayList<>();
            fragmentStacks.put(tag, fragments);
        }
        fragments.add(fragment);
    }

    /**
     * Hide is posted before show, so the outgoing fragment's hints are cleared before the incoming
     * one's are set.
     */
    private void switchFragments(Fragment fromFragment, Fragment toFragment) {
        if (fromFragment != null) {
            postVisibility(fromFragment,
                    false);
        }
        if (toFragment != null) {
            postVisibility(toFragment, true);
        }
    }

    private void postVisibility(Fragment fragment, boolean isStarted) {
        if (isStarted) {
            Message m = Message.obtain(handler, 1, fragment);
            m.sendToTarget();
        } else {
            Message m = Message.obtain(handler, 2, fragment);
            m.sendToTarget();
        }
    }

    /**
     * Recurses into those fragments of the manager returned by getChildFragmentManager() for which isVisible() holds. The result
     * is always false.
     */
    private boolean dispatchShow(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = null;
            List<Fragment> visibles = null;
            // Only an attached fragment whose hint is still false is changed, so children of an
            // already-visible fragment are not revisited.
            if (fragment.getActivity() != null && !fragment.getUserVisibleHint()) {
                manager = fragment.getChildFragmentManager();
                fragment.setUserVisibleHint(true);
            }
            if (manager != null) {
                visibles = manager.getFragments();
            }

            if (visibles != null && !visibles.isEmpty()) {

                Iterator<Fragment> iterator = visibles.iterator();
                while (iterator.hasNext()) {
                    Fragment f = iterator.next();
                    if (f != null && f.isVisible()) {
                        dispatchShow(f);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unlike dispatchShow, this recurses into every fragment of the manager, not only those where
     * isVisible() holds. Null entries are passed on and stopped by the null check.
     */
    private void dispatchHide(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = null;
            List<Fragment> visibles = null;
            // Only an attached fragment whose hint is still true is cleared, and only then are its
            // children visited.
            if (fragment.getActivity() != null && fragment.getUserVisibleHint()) {
                fragment.setUserVisibleHint(false);
                manager = fragment.getChildFragmentManager();
            }
            if (manager != null) {
                visibles = manager.getFragments();
            }
            if (visibles != null && visibles.size() > 0) {
                Iterator<Fragment> iterator = visibles.iterator();
                while (iterator.hasNext()) {
                    dispatchHide(iterator.next());
                }
            }
        }

    }

    /**
     * Runs before the pending transaction is committed, so it counts the fragments already visible
     * in the container.
     */
    private boolean hasDuplicateVisible(int tag) {
        List<Fragment> fragments = getFragmentManager().getFragments();
        int count = 0;
        if(fragments != null){
            for (Fragment fragment : fragments) {
                if(fragment != null && fragment.isVisible() && fragment.getId() == tag){
                    count++;
                }
            }
        }
        if (count > 1) {
            return true;
        }
        return false;
    }

    /**
     * A fragment added to a container takes that container's id, so this returns the first visible
     * fragment in it; the cast is unchecked.
     */
    @Nullable
    public <T extends Fragment> T findVisible(@IdRes int tag) {
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment.getId() == tag) {
                    return (T) fragment;
                }
            }
        }
        return null;
    }
    

    @Nullable
    public <T extends Fragment> T findVisibleByClass(@IdRes int tag, Class<T> mCls) {
        List<Fragment> fragments = getFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.getClass() == mCls && fragment.getId() == tag) {
                    return (T) fragment;
                }
            }
        }
        return null;
    }

    /**
     * Returns the fragment now shown, or null when clazz is null or no instance could be created.
     */
    public <T extends Fragment> T show(@NonNull Class<T> clazz,
                                       @IdRes int tag,
                                       @Nullable Bundle args) {
        Fragment result = null;
        if (clazz != null) {
            Fragment foundFragment = findFragment(clazz, tag);
            Fragment fragment = prepareFragment(clazz, args, foundFragment);

            if (fragment != null) {
                Fragment currentFragment = findVisible(tag);
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out);
                // When the requested fragment is already the visible one, nothing is hidden or
                // pushed.
                if(currentFragment != null && currentFragment != fragment){
                    transaction.hide(currentFragment);
                    pushToStack(tag,currentFragment);
                }

                if(!fragment.isAdded()) {
                    transaction.add(tag, fragment);
                }

                // With two or more fragments already visible in the container, replace takes all
                // of them out of it and adds this one, so only it remains.
                if(hasDuplicateVisible(tag)){
                    transaction.replace(tag, fragment);
                    if(!fragment.isVisible()){
                        transaction.show(fragment);
                    }
                }else{
                    transaction.show(fragment);
                }

                // Allows committing after the activity saved its state; the change is then lost if
                // that state is restored.
                transaction.commitAllowingStateLoss();
                // a newly created fragment gets no visibility dispatch
                switchFragments(currentFragment, foundFragment);
                result = fragment;
            }
        }

        return (T) result;
    }


    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }


    /**
     * Like show, but the visible fragment is removed rather than hidden, and the container's list
     * loses its last entry instead of gaining one.
     */
    public <T extends Fragment> T replace(@NonNull Class<T> clazz,
                                          @IdRes int tag,
                                          @Nullable Bundle args) {
        final Fragment fragment = findFragment(clazz,tag);
        final Fragment realFragment = prepareFragment(clazz,args,fragment);
        if (realFragment == null) {
            return null;
        }
        final  Fragment currentFragment = findVisible(tag);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out);
        if(currentFragment != null && currentFragment != realFragment){
            transaction.remove(currentFragment);
            popFromStack(tag);
        }
        if(!realFragment.isAdded()){
            transaction.add(tag, realFragment);
        }
        transaction.show(realFragment);
        transaction.commitAllowingStateLoss();
        // Passing fragment rather than realFragment gives only a fragment that existed before this
        // call a show dispatch.
        switchFragments(currentFragment,fragment);
        return (T) realFragment;
    }

    /**
     * An unknown tag or an empty list is a no-op.
     */
    public void popFromStack(int tag) {
        if(fragmentStacks.containsKey(tag)){
            List<Fragment> fragments = fragmentStacks.get(tag);
            if(fragments != null){
                if (!fragments.isEmpty()) {
                    fragments.remove(fragments.size()-1);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj instanceof Fragment) {
            int what = msg.what;
            Fragment fragment = (Fragment) msg.obj;
            switch (what) {
                case 1:
                    dispatchShow(fragment);
                    break;
                case 2:
                    dispatchHide(fragment);
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
