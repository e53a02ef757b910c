/*
 * Thin layer over UserDao for a user's per-POI "want to go" and "been" flags. Each method forwards
 * its arguments unchanged to a UserDao created from the constructor's Context and adds no caching
 * or checks of its own.
 */
package com.torbelio.android.cityguide.business;

import android.content.Context;

import com.torbelio.android.cityguide.db.UserDao;
import com.torbelio.android.cityguide.db.domain.UserPoi;

import java.util.List;
import java.util.Map;

public class UserBusiness {

    private UserDao mUserDao;

    public UserBusiness(Context context) {
        mUserDao = new UserDao(context);
    }

    public void saveUserFeelingList(int uid, List<UserPoi> wantgoPoiUser, List<UserPoi> beenPoiUser) {
        mUserDao.saveUserFeelingList(uid, wantgoPoiUser, beenPoiUser);
    }

    public void saveUserPoiWantgo(int uid, int pid, boolean isWantgo) {
        mUserDao.saveUserPoiWantgo(uid, pid, isWantgo);
    }

    public void saveUserPoiWantgoAndBeen(int uid, int pid, boolean isWantgo, boolean isBeen) {
        // Sets both flags in one DAO call instead of two separate saves.
        mUserDao.saveUserPoiWantgoAndBeen(uid, pid, isWantgo, isBeen);
    }

    public void saveUserPoiBeen(int uid, int pid, boolean isBeen) {
        mUserDao.saveUserPoiBeen(uid, pid, isBeen);
    }

    public UserPoi getUserPoiState(int uid, int pid) {
        return mUserDao.getUserPoiState(uid, pid);
    }

    public Map<String, UserPoi> getUserWantgoPoisHashMap(int uid) {
        return mUserDao.getUserWantgoPoisHashMap(uid);
    }

    public Map<String, UserPoi> getUserWantgoPoisLinkedMap(int uid) {
        // Calls a different DAO method from getUserWantgoPoisHashMap; both return UserPoi values
        // keyed by String.
        return mUserDao.getUserWantgoPoisLinkedMap(uid);
    }
}
