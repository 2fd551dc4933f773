// Stand-in for RxPermissions' headless RxPermissionsFragment (com.tbruyelle.rxpermissions2): asks the
// platform for permissions and hands the answer (all granted or not) to the waiting subject.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {
    private final Map<Integer, PublishSubject<Boolean>> waiting = new HashMap<>();
    private int nextCode = 42;

    @SuppressWarnings("deprecation")
    void request(String[] permissions, PublishSubject<Boolean> answer) {
        // Codes count up from 42, one per request, unlike the library's fragment, which always
        // uses code 42 and waits per permission name.
        int code = nextCode++;
        waiting.put(code, answer);
        requestPermissions(permissions, code);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PublishSubject<Boolean> answer = waiting.remove(requestCode);
        if (answer == null) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        answer.onNext(granted);
        answer.onComplete();
    }
}
