package com.mitara.pro.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardUtils {

    /**
     * 软键盘弹出时滚动rootView，使bottomView显示在键盘上方；键盘收起后复位并移除监听
     */
    public static void layoutSlide(View rootView, View bottomView){
        // The listener removes itself on the first layout where the keyboard counts as closed.
        // Call this while the keyboard is opening, or the listener may end on its first pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - rect.bottom;
                // The keyboard counts as open only when more than 150 px below the visible frame
                // is covered. Smaller gaps are treated as closed.
                int minKeyboardHeight = 150;
                if (keyboardHeight > minKeyboardHeight) {
                    int[] resultLocation=new int[2];
                    bottomView.getLocationInWindow(resultLocation);
                    int y =resultLocation[1];
                    int moveY = 5;//额外留出5px
                    // Example: bottomView at y=1500 with height 100 and rect.bottom=1200 gives
                    // 100+1500-1200+5 = 405. The value is negative when bottomView already sits
                    // above the visible bottom, and the content is then left in place.
                    int scrollY = bottomView.getHeight() + y - rect.bottom + moveY;
                    if (scrollY > 0) {
                        rootView.scrollTo(0, scrollY);
                    }
                } else {
                    rootView.scrollTo(0, 0);
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

}
