package com.pelveren.lercenker.preview;

import static com.pelveren.lercenker.preview.PreviewTestSupport.intent;
import static com.pelveren.lercenker.preview.PreviewTestSupport.open;
import static com.pelveren.lercenker.preview.PreviewTestSupport.settingRow;
import static com.pelveren.lercenker.preview.PreviewTestSupport.value;
import static org.junit.Assert.assertEquals;

import com.pelveren.lercenker.common.util.MultiLanguageUtil;
import com.pelveren.lercenker.main.view.PreviewActivity;
import com.pelveren.stubs.camera.ShadowLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The language picked in the settings reaches the preview's camera menu. */
@RunWith(RobolectricTestRunner.class)
public class PreviewLanguageTest {

    @Test
    public void russianNamesTheCamerasMenusAndOptions() {
        ShadowLink.camera().recording = 0;
        PreviewTestSupport.setUpPhone();
        // what the language page saves on leaving it
        MultiLanguageUtil.getInstance().saveLanguageSetting(MultiLanguageUtil.Language.RUSSIAN);

        PreviewActivity preview = open(intent(1)).get();

        // the camera's "1MIN" loop length, named and formatted by I18NUtil
        assertEquals("1 мин", value(settingRow(preview, "Циклическая запись")));
    }
}
