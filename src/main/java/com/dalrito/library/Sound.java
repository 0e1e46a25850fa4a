/*
 * Keeps the app's sounds: short effects loaded into a SoundPool, and a fixed set of voice prompts
 * built as SoundObjects that each hold several language resources, a codename, a text and a
 * priority level. Callers queue prompts with joinNewVoice and take them back in order with
 * getFirstSoundObjectItem. This class never plays a SoundObject itself. play and playSound start
 * effects directly, record the stream id for setStop, and the constructor and UpdateSound sync the
 * system language with Config. Variable.NowActivity must be set before construction, and release()
 * must be the last call.
 */
package com.dalrito.library;

import android.media.SoundPool;
import android.util.Log;

import com.dalrito.data.SoundObject;
import com.soda.health.R;

import java.util.ArrayList;

public class Sound {

    
    /**
     * Holds every effect loaded in the constructor, and is the only pool that play, playSound and
     * setStop use. Because it is built with one stream, a new play can cut off the one still
     * sounding.
     */
    private SoundPool soundPool;

    /**
     * FIFO queue of pending voice prompts. joinNewVoice appends to it or replaces it, and
     * getFirstSoundObjectItem removes from its head.
     */
    private ArrayList<SoundObject> soundObjectsList = new ArrayList<SoundObject>();
    private SoundPool bgSoundPool;
    private SoundPool lightSoundPool;
    private SoundPool importantSoundPool;
    int click;
    int press;
    int start;
    int gameover;
    public int AudioGuideStep1;
    public int AudioGuideStep2;
    public int AudioGuideStep3;
    public int AudioGuideStep4;
    public int AudioGuideStep5;
    public int AudioWelcome;
    public int game_explain_s11;
    public int game_explain_s14;
    public int game_explain_s16;
    public int game_explain_s18;
    public int game_explain_s20;
    // ----------------voice---------------------
    public SoundObject guide_S01,guide_S01_SODA; // 開啟APP：您好！歡迎來到Me-Soda認知訓練學院，接下來要請您幫我完成學業喔！讓我們一起成為一代宗師啦。
    public SoundObject guide_S02,guide_S02_SODA; // 第一步先照圖的方向，把Me-SODA與平板放好。
    public SoundObject guide_S02_1; // 放好了嗎？請按下一步！
    public SoundObject guide_S03,guide_S03_SODA; // 接下來，把Me-Soda的開關打開，有沒有看到它亮一下呢？沒有的話請再試一次喔！
    public SoundObject guide_S03_1; // 如果已經打開，請按下一步！
    public SoundObject guide_S04; // 太好了！剩最後一步囉！把手機或是平板的藍芽打開喔！
    public SoundObject guide_S05; // 謝謝您！您最棒了！我們準備要開始了喔～
    public SoundObject guide_S06; // 歡迎您！我們先來試試身手吧！
    public SoundObject course_s07; // 好高興又看到您！快點來幫我升級吧！ #
    public SoundObject course_s08; // 我好想您喔！你要每天都來陪我玩喔！ #
    public SoundObject course_s09; // YA~完成囉！可以再陪我玩一次嗎？ #

    public SoundObject game_s10; // 手放好了嗎？ #
    public SoundObject game_s10_1; //要開始玩了喔！
    public SoundObject game_s11; // 現在是反應力課程，看到紅燈就趕快按下去喔～ #
    public SoundObject game_s12; // 有看到亮紅燈的按鈕嗎？趕快按下去～ #
    public SoundObject game_s13; // 不對喔，只有紅燈才能按喔！ #
    public SoundObject game_s14; // 這是注意力課程！有亮紅燈才能按，其他顏色不能按喔～ #
    public SoundObject game_s15; // 只有紅燈才能按喔！沒關係，再來一次！ #
    public SoundObject game_s16; // 現在是協調力課程！一次會亮二個紅燈喔～ #
    public SoundObject game_s16_1;//有看到亮紅燈了嗎？要雙手一起按喔！
    public SoundObject game_s17; // 您果然厲害！#
    public SoundObject game_s18; // 接下來是記憶力課程！請記住燈亮起來的順序 #
    public SoundObject game_s19; // 還記得剛才的燈亮的順序嗎？按照順序按下去喔！ #
    public SoundObject game_s20; // 現在是節奏力課程！一直按紅燈會有歌曲撥出喔！ #
    public SoundObject course_s21;
    public SoundObject course_s22,course_s22_1; // 單項課程完成了，請按「開始」的按鈕，繼續下一個訓練。 #
    public SoundObject course_s23; // 請記得按「開始」的按鈕，繼續下一個訓練。 #
    public SoundObject course_s24; // 這項產品的訓練完成了，請按"前往下一個訓練"的按鈕，並準備好下一項產品的設備。 #
    public SoundObject course_s25; // 請記得按"前往下一個訓練"的按鈕，繼續下個產品的訓練。 #
    public SoundObject course_s26; // 恭喜你完成了今天的所有訓練，明天請繼續，加油！ #
    public SoundObject game_s27; // 請等待綠燈全亮之後，再回答。 #
    public SoundObject game_s28; // 請按照剛才出現燈號的順序按下去 #
    public SoundObject game_s29; // 重新出題，請注意～ #
    public SoundObject game_Light01; // 第一顆燈 #
    public SoundObject game_Light02; // 第二顆燈 #
    public SoundObject game_Light03; // 第三顆燈 #
    public SoundObject game_Light04; // 第四顆燈 #
    public SoundObject game_Light05; // 第五顆燈 #
    public SoundObject game_Light06; // 第六顆燈 #
    public SoundObject game_Light07; // 第七顆燈 #
    public SoundObject game_Light08; // 第八顆燈 #
    public SoundObject game_Light09; // 第九顆燈 #
    public SoundObject game_Light10; // 第十顆燈 #
    public SoundObject ready;
    public SoundObject answer01;
    public SoundObject correct_01;
    public SoundObject correct_02;
    public SoundObject correct_03;
    public SoundObject correct_04;
    public SoundObject correct_05;
    public SoundObject correct_06;
    public SoundObject wrong_01;
    public SoundObject wrong_02;
    public SoundObject wrong_03;
    public SoundObject wrong_04;
    public SoundObject wrong_05;
    
    /**
     * Static, so all instances share these two fields. The constructor and UpdateSound overwrite
     * them.
     */
    public static String systemLanguage = "";
    public static int systemLanguageItem = 0;
    private final int lang_Chinese = 0;
    private final int lang_Taiwanese = 1;
    private final int lang_Cantonese = 2;

    /**
     * Set to true by joinNewVoice when a more urgent prompt wipes the queue. Nothing in this class
     * sets it back to false, so a reader must reset it after acting on it.
     */
    public boolean HeightLevelSound = false;
    /**
     * Plain flag for callers, read and written only through setLockPrompt and getLockPrompt.
     */
    private boolean IsLockPrompt = false;
    
    /**
     * True once the system language is "jp". It switches setStop off. In the code shown here it is
     * only ever set to true, never back to false.
     */
    private boolean IsJapanese = false;

    /**
     * Variable.NowActivity is used as the Context for every load and for Config, so it must not be
     * null when this runs.
     */
    public Sound() {
        super();
        // SoundPool arguments are maxStreams, stream type and source quality. The pools allow 1, 2
        // and 4 simultaneous streams.
        soundPool = new SoundPool (1, 3, 0);
        importantSoundPool = new SoundPool(2, 3, 0);
        lightSoundPool = new SoundPool(4, 3, 0);

        // load returns a sound id at once but decodes in the background, so a play issued right
        // after construction can fail silently until loading finishes.
        click = soundPool.load(Variable.NowActivity, R.raw.click, 1);
        press = soundPool.load(Variable.NowActivity, R.raw.press, 1);
        start = soundPool.load(Variable.NowActivity, R.raw.start, 1);
        gameover = soundPool.load(Variable.NowActivity, R.raw.gameover, 1);
        
        // Reads the system language and the stored language item first, because every voice below
        // takes its codename from sysLanguage.
        Config config = Config.getInstance(Variable.NowActivity);
        String sysLanguage = Variable.getSysLanguage();
        int sysLanguageItem = config.getLanguageItem();
        systemLanguage = sysLanguage;
        systemLanguageItem = sysLanguageItem;

        // Each SoundObject takes five raw resource ids, then a codename, a display text and a
        // priority level. Most prompts here put R.raw.prep in the fifth slot, and getSoundCodename
        // turns their codename into prep under "jp".
        guide_S01 = new SoundObject(R.raw.s01, R.raw.ch_s01, R.raw.hk_s01, R.raw.en_s01, R.raw.prep, 
        		getSoundCodename(SoundCodename.S01, sysLanguage), "開啟APP：您好！歡迎來到Me-Soda認知訓練學院，接下來要請您幫我完成學業喔！讓我們一起成為一代宗師啦", Prio_Guide);
        guide_S01_SODA = new SoundObject(R.raw.s01_soda, R.raw.ch_s01_soda, R.raw.hk_s01_soda, R.raw.en_s01_soda, R.raw.prep,
        		getSoundCodename(SoundCodename.S01_SODA, sysLanguage), "您好！歡迎來到Soda認知訓練學院，接下來要請您幫我完成學業喔！讓我們一起成為一代宗師啦！", Prio_Guide);
        guide_S02 = new SoundObject(R.raw.s02, R.raw.ch_s02, R.raw.hk_s02, R.raw.en_s02, R.raw.prep, 
        		getSoundCodename(SoundCodename.S02, sysLanguage), "第一步先照圖的方向，把Me-SODA與平板放好", Prio_Guide);
        guide_S02_SODA = new SoundObject(R.raw.s02_soda, R.raw.ch_s02_soda, R.raw.hk_s02_soda, R.raw.en_s02_soda, R.raw.prep, 
        		getSoundCodename(SoundCodename.S02_SODA, sysLanguage), "第一步先照圖的方向，把SODA與平板放好", Prio_Guide);
        guide_S02_1 = new SoundObject(R.raw.s02_1, R.raw.ch_s02_1, R.raw.hk_s02_1, R.raw.en_s02_1, R.raw.prep,
        		getSoundCodename(SoundCodename.S02_1, sysLanguage), "放好了嗎？請按下一步！", Prio_Guide);
        guide_S03 = new SoundObject(R.raw.s03, R.raw.ch_s03, R.raw.hk_s03, R.raw.en_s03, R.raw.prep, 
        		getSoundCodename(SoundCodename.S03, sysLanguage), "接下來，把Me-Soda的開關打開，有沒有看到它亮一下呢？沒有的話請再試一次喔！",Prio_Guide);
        guide_S03_SODA = new SoundObject(R.raw.s03_soda, R.raw.ch_s03_soda, R.raw.hk_s03_soda, R.raw.en_s03_soda, R.raw.prep,
        		getSoundCodename(SoundCodename.S03_SODA, sysLanguage), "接下來，把Soda的開關打開，有沒有看到它亮一下呢？沒有的話請再試一次喔！",Prio_Guide);
        guide_S03_1 = new SoundObject(R.raw.s03_1, R.raw.ch_s03_1, R.raw.hk_s03_1, R.raw.en_s03_1, R.raw.prep,
        		getSoundCodename(SoundCodename.S03_1, sysLanguage), "如果已經打開，請按下一步！", Prio_Guide);
        guide_S04 = new SoundObject(R.raw.s04, R.raw.ch_s04, R.raw.hk_s04, R.raw.en_s04, R.raw.prep, 
        		getSoundCodename(SoundCodename.S04, sysLanguage), "太好了！剩最後一步囉！把手機或是平板的藍芽打開喔！",Prio_Guide);
        // S05 and S06 get Rio_High_Guide (5), which is a less urgent level than the other guide
        // prompts at Prio_Guide (3). A queued S05 is therefore replaced by any newly joined
        // S01–S04.
        guide_S05 = new SoundObject(R.raw.s05, R.raw.ch_s05, R.raw.hk_s05, R.raw.en_s05, R.raw.prep, 
        		getSoundCodename(SoundCodename.S05, sysLanguage), "謝謝您！您最棒了！我們準備要開始了喔～",Rio_High_Guide);
        guide_S06 = new SoundObject(R.raw.s06, R.raw.ch_s06, R.raw.hk_s06, R.raw.en_s06, R.raw.prep, 
        		getSoundCodename(SoundCodename.S06, sysLanguage), "歡迎您！我們先來試試身手吧！",Rio_High_Guide);
        course_s07 = new SoundObject(R.raw.s07, R.raw.ch_s07, R.raw.hk_s07, R.raw.en_s07, R.raw.prep,
        		getSoundCodename(SoundCodename.S07, sysLanguage), "好高興又看到您！快點來幫我升級吧！",Prio_Guide);
        course_s08 = new SoundObject(R.raw.s08, R.raw.ch_s08, R.raw.hk_s08, R.raw.en_s08, R.raw.prep,
        		getSoundCodename(SoundCodename.S08, sysLanguage), "我好想您喔！你要每天都來陪我玩喔！",Prio_Guide);
        course_s09 = new SoundObject(R.raw.s09, R.raw.ch_s09, R.raw.hk_s09, R.raw.en_s09, R.raw.prep,
        		getSoundCodename(SoundCodename.S09, sysLanguage), "YA~完成囉！可以再陪我玩一次嗎？",Prio_Guide);
        // From here on, the course intros use Prio_Slow (1). That is the lowest value, so joining
        // one clears any non-empty queue whose head has a higher level.
        game_s10 = new SoundObject(R.raw.s10, R.raw.ch_s10, R.raw.hk_s10,R.raw.en_s10, R.raw.prep,
        		getSoundCodename(SoundCodename.S10, sysLanguage), "手放好了嗎？",Prio_Slow);
        //要開始玩了喔
        game_s10_1 = new SoundObject(R.raw.s10_1, R.raw.ch_s10_1, R.raw.hk_s10_1,R.raw.en_s10_1, R.raw.ready01_japan,
        		SoundCodename.S10_1, "要開始玩了喔！",Prio_Slow);
        // 反應力課程
        game_s11 = new SoundObject(R.raw.s11, R.raw.ch_s11, R.raw.hk_s11, R.raw.en_s11, R.raw.prep,
        		getSoundCodename(SoundCodename.S11, sysLanguage), "現在是反應力課程，看到紅燈就趕快按下去喔～",Prio_Slow);
        //有看到亮紅燈的按鈕嗎？趕快按下去～
        game_s12 = new SoundObject(R.raw.s12, R.raw.ch_s12, R.raw.hk_s12, R.raw.en_s12, R.raw.prep,
        		getSoundCodename(SoundCodename.S12, sysLanguage), "有看到亮紅燈的按鈕嗎？趕快按下去～",Prio_High_Slow);
        //不對喔，只有紅燈才能按喔
        game_s13 = new SoundObject(R.raw.s13, R.raw.ch_s13, R.raw.hk_s13, R.raw.en_s13, R.raw.prep,
        		getSoundCodename(SoundCodename.S13, sysLanguage), "不對喔，只有紅燈才能按喔！",Prio_High_Slow);
        // 注意力課程
        game_s14 = new SoundObject(R.raw.s14, R.raw.ch_s14, R.raw.hk_s14, R.raw.en_s14, R.raw.prep,
        		getSoundCodename(SoundCodename.S14, sysLanguage), "這是注意力課程！有亮紅燈才能按，其他顏色不能按喔～",Prio_Slow);
        //只有紅燈才能按喔！沒關係，再來一次！
        game_s15 = new SoundObject(R.raw.s15, R.raw.ch_s15, R.raw.hk_s15, R.raw.en_s15, R.raw.prep,
        		getSoundCodename(SoundCodename.S15, sysLanguage), "只有紅燈才能按喔！沒關係，再來一次！",Prio_High_Slow);
        // 現在是協調力課程！一次會亮二個紅燈喔～
        game_s16 = new SoundObject(R.raw.s16, R.raw.ch_s16, R.raw.hk_s16, R.raw.en_s16, R.raw.prep,
        		getSoundCodename(SoundCodename.S16, sysLanguage), "現在是協調力課程！一次會亮二個紅燈喔～",Prio_Slow);
        // 有看到亮紅燈了嗎？要雙手一起按喔！
        game_s16_1 = new SoundObject(R.raw.s16_1, R.raw.ch_s16_1, R.raw.hk_s16_1, R.raw.en_s16_1, R.raw.prep,
        		getSoundCodename(SoundCodename.S16_1, sysLanguage),"有看到亮紅燈了嗎？要雙手一起按喔！",Prio_High_Slow);
        // 您果然厲害！  
        game_s17 = new SoundObject(R.raw.s17, R.raw.ch_s17, R.raw.hk_s17, R.raw.en_s17, R.raw.prep,
        		getSoundCodename(SoundCodename.S17, sysLanguage), "您果然厲害！",Prio_Slow);
        // 記憶力課程！請記住燈亮起來的順序
        game_s18 = new SoundObject(R.raw.s18, R.raw.ch_s18, R.raw.hk_s18, R.raw.en_s18, R.raw.prep,
        		getSoundCodename(SoundCodename.S18, sysLanguage), "接下來是記憶力課程！請記住燈亮起來的順序",Prio_Slow);
        // 還記得剛才的燈亮的順序嗎？按照順序按下去喔！
        game_s19 = new SoundObject(R.raw.s19, R.raw.ch_s19, R.raw.hk_s19,R.raw.en_s19, R.raw.prep,
        		getSoundCodename(SoundCodename.S19, sysLanguage), "還記得剛才的燈亮的順序嗎？按照順序按下去喔！",Prio_High_Slow);
        // 現在是節奏力課程！一直按紅燈會有歌曲撥出喔！
        game_s20 = new SoundObject(R.raw.s20, R.raw.ch_s20, R.raw.hk_s20, R.raw.en_s20, R.raw.prep,
        		getSoundCodename(SoundCodename.S20, sysLanguage), "現在是節奏力課程！一直按紅燈會有歌曲撥出喔！",Prio_Slow);

        course_s22 = new SoundObject(R.raw.s22, R.raw.ch_s22, R.raw.hk_s22, R.raw.en_s22, R.raw.prep,
        		getSoundCodename(SoundCodename.S22, sysLanguage), "單項課程完成了，請按“開始”的按鈕，繼續下一個訓練。",Prio_Step);
        course_s23 = new SoundObject(R.raw.s23, R.raw.ch_s23, R.raw.hk_s23, R.raw.en_s23, R.raw.prep,
        		getSoundCodename(SoundCodename.S23, sysLanguage), "請記得按“開始”的按鈕，繼續下一個訓練。",Prio_Step);
        course_s24 = new SoundObject(R.raw.s24, R.raw.ch_s24, R.raw.hk_s24, R.raw.en_s24, R.raw.prep,
        		getSoundCodename(SoundCodename.S24, sysLanguage), "這項產品的訓練完成了，請按\"前往下一個訓練\"的按鈕，並準備好下一項產品的設備。",Prio_Step);
        course_s25 = new SoundObject(R.raw.s25, R.raw.ch_s25, R.raw.hk_s25, R.raw.en_s25, R.raw.prep,
        		getSoundCodename(SoundCodename.S25, sysLanguage), "請記得按\"前往下一個訓練\"的按鈕，繼續下個產品的訓練。",Prio_Step);
        course_s26 = new SoundObject(R.raw.s26, R.raw.ch_s26, R.raw.hk_s26, R.raw.en_s26, R.raw.prep,
        		getSoundCodename(SoundCodename.S26, sysLanguage), "恭喜你完成了今天的所有訓練，明天請繼續，加油！",Prio_Step);
        game_s27 = new SoundObject(R.raw.s27, R.raw.ch_s27, R.raw.hk_s27, R.raw.en_s27, R.raw.prep,
        		getSoundCodename(SoundCodename.S27, sysLanguage), "請等待綠燈全亮之後，再回答。",Prio_High_Slow);
        // 請按照剛才出現燈號的順序按下去
        game_s28 = new SoundObject(R.raw.s28, R.raw.ch_s28, R.raw.hk_s28, R.raw.en_s28, R.raw.prep,
        		getSoundCodename(SoundCodename.S28, sysLanguage), "請按照剛才出現燈號的順序按下去",Prio_High_Slow);
        // S29 keeps its own codename even under "jp", because getSoundCodename returns S29 before
        // checking the language.
        game_s29 = new SoundObject(R.raw.s29, R.raw.ch_s29, R.raw.hk_s29, R.raw.prep, R.raw.prep,
        		getSoundCodename(SoundCodename.S29, sysLanguage), "重新出題，請注意～",Prio_High_Slow);
        // light
        game_Light01 = new SoundObject(R.raw.light01, R.raw.ch_light01, R.raw.hk_light01, R.raw.en_light01, R.raw.prep,
        		getSoundCodename(SoundCodename.Light01, sysLanguage), "第一顆燈",Prio_Game);
        game_Light02 = new SoundObject(R.raw.light02, R.raw.ch_light02, R.raw.hk_light02, R.raw.en_light02, R.raw.prep,
        		getSoundCodename(SoundCodename.Light02, sysLanguage), "第二顆燈",Prio_Game);
        game_Light03 = new SoundObject(R.raw.light03, R.raw.ch_light03, R.raw.hk_light03, R.raw.en_light03, R.raw.prep,
        		getSoundCodename(SoundCodename.Light03, sysLanguage), "第三顆燈",Prio_Game);
        game_Light04 = new SoundObject(R.raw.light04, R.raw.ch_light04, R.raw.hk_light04, R.raw.en_light04, R.raw.prep,
        		getSoundCodename(SoundCodename.Light04, sysLanguage), "第四顆燈",Prio_Game);
        game_Light05 = new SoundObject(R.raw.light05, R.raw.ch_light05, R.raw.hk_light05, R.raw.en_light05, R.raw.prep,
        		getSoundCodename(SoundCodename.Light05, sysLanguage), "第五顆燈",Prio_Game);
        game_Light06 = new SoundObject(R.raw.light06, R.raw.ch_light06, R.raw.hk_light06,R.raw.en_light06,R.raw.prep,
        		getSoundCodename(SoundCodename.Light06, sysLanguage), "第六顆燈",Prio_Game);
        game_Light07 = new SoundObject(R.raw.light07, R.raw.ch_light07, R.raw.hk_light07, R.raw.en_light07, R.raw.prep,
        		getSoundCodename(SoundCodename.Light07, sysLanguage), "第七顆燈",Prio_Game);
        game_Light08 = new SoundObject(R.raw.light08, R.raw.ch_light08, R.raw.hk_light08, R.raw.en_light08, R.raw.prep,
        		getSoundCodename(SoundCodename.Light08, sysLanguage), "第八顆燈",Prio_Game);
        game_Light09 = new SoundObject(R.raw.light09, R.raw.ch_light09, R.raw.hk_light09, R.raw.en_light09, R.raw.prep,
        		getSoundCodename(SoundCodename.Light09, sysLanguage), "第九顆燈",Prio_Game);
        game_Light10 = new SoundObject(R.raw.light10, R.raw.ch_light10, R.raw.hk_light10, R.raw.en_light10, R.raw.prep,
        		getSoundCodename(SoundCodename.Light10, sysLanguage), "第十顆燈",Prio_Game);

        // This entry and the ones below pass their codename directly instead of through
        // getSoundCodename, so under "jp" they keep their own codename and use the fifth resource
        // rather than prep.
        ready = new SoundObject(R.raw.ready01,R.raw.ready01_chinese,R.raw.ready01_cantonese,R.raw.ready01_english,R.raw.ready01_japan
        		,SoundCodename.ready,"準備",Prio_High_Slow);
        // The answer and feedback prompts use the literal level 4. It sits between Prio_Guide (3)
        // and Rio_High_Guide (5), so a new feedback prompt replaces a queue headed by a level-5, 6
        // or 7 item.
        answer01 = new SoundObject(R.raw.answer01,R.raw.answer01_chinese,R.raw.answer01_cantonese,R.raw.answer01_english,R.raw.answer01_japan
        		,SoundCodename.answer01,"請回答",4);
        correct_01 = new SoundObject(R.raw.right01,R.raw.right01_chinese,R.raw.right01_cantonese,R.raw.right01_engliseh,R.raw.right01_japan
        		,SoundCodename.correct01,"其他-不錯喔",4);
        correct_02 = new SoundObject(R.raw.right02,R.raw.right02_chinese,R.raw.right02_cantonese,R.raw.right02_engliseh,R.raw.right02_japan
        		,SoundCodename.correct02,"讚讚讚",4);
        correct_03 = new SoundObject(R.raw.right03,R.raw.right03_chinese,R.raw.right03_cantonese,R.raw.right03_engliseh,R.raw.right03_japan
        		,SoundCodename.correct03,"有夠讚",4);
        correct_04 = new SoundObject(R.raw.right04,R.raw.right04_chinese,R.raw.right04_cantonese,R.raw.right04_engliseh,R.raw.right04_japan
        		,SoundCodename.correct04,"厲害喔",4);
        correct_05 = new SoundObject(R.raw.right05,R.raw.right05_chinese,R.raw.right05_cantonese,R.raw.right05_engliseh,R.raw.right05_japan
        		,SoundCodename.correct05,"好厲害",4);
        correct_06 = new SoundObject(R.raw.right06,R.raw.right06_chinese,R.raw.right06_cantonese,R.raw.right06_engliseh,R.raw.right06_japan
        		,SoundCodename.correct06,"真正厲害",4);
        wrong_01 = new SoundObject(R.raw.wrong01,R.raw.wrong04_chinese,R.raw.wrong01_cantonese,R.raw.wrong01_engliseh,R.raw.wrong01_japan
        		,SoundCodename.error01,"唉喲",4);
        wrong_02 = new SoundObject(R.raw.wrong02,R.raw.wrong03_chinese,R.raw.wrong02_cantonese,R.raw.wrong03_engliseh,R.raw.wrong02_japan
        		,SoundCodename.error02,"哪a安奈",4);
        wrong_03 = new SoundObject(R.raw.wrong03,R.raw.wrong03_chinese,R.raw.wrong03_cantonese,R.raw.wrong03_engliseh,R.raw.wrong03_japan
        		,SoundCodename.error03,"再一次",4);
        wrong_04 = new SoundObject(R.raw.wrong04,R.raw.wrong04_chinese,R.raw.wrong04_cantonese,R.raw.wrong04_engliseh,R.raw.wrong04_japan
        		,SoundCodename.error04,"加油喔",4);
        wrong_05 = new SoundObject(R.raw.wrong01,R.raw.wrong05_chinese,R.raw.wrong05_cantonese,R.raw.wrong04_engliseh,R.raw.wrong05_japan
        		,SoundCodename.error05,"不對喔",4);

        // When the system language differs from the stored one, the stored language item is reset
        // to 0 and the new language is saved. Resetting the item keeps it from carrying over into
        // a language it was not chosen for. The shared item field is reset along with it.
        if(!sysLanguage.contentEquals(config.getLanguage())){
        	config.setLanguageItem(0);
        	systemLanguageItem = 0;
            config.setLanguage(sysLanguage);
        }
        
        // Only the exact string "jp" enables Japanese mode. Any other value leaves IsJapanese
        // unchanged.
        if(sysLanguage.contentEquals("jp"))
        	IsJapanese = true;
        
        // These ids are loaded into the same single-stream pool as click and press, and playSound
        // picks them by code 15 to 27.
        cc = soundPool.load(Variable.NowActivity, R.raw.cc, 1);
        dd = soundPool.load(Variable.NowActivity, R.raw.dd, 1);
        ee = soundPool.load(Variable.NowActivity, R.raw.ee, 1);
        ff = soundPool.load(Variable.NowActivity, R.raw.ff, 1);
        gg = soundPool.load(Variable.NowActivity, R.raw.gg, 1);


        aa = soundPool.load(Variable.NowActivity, R.raw.aa, 1);
        bb = soundPool.load(Variable.NowActivity, R.raw.bb, 1);
        cccc = soundPool.load(Variable.NowActivity, R.raw.cccc, 1);
        dddd = soundPool.load(Variable.NowActivity, R.raw.dddd, 1);
        eeee = soundPool.load(Variable.NowActivity, R.raw.eeee, 1);
        ggg = soundPool.load(Variable.NowActivity, R.raw.ggg, 1);


        aaa = soundPool.load(Variable.NowActivity, R.raw.aaa, 1);
        bbb = soundPool.load(Variable.NowActivity, R.raw.bbb, 1);
    }
    
	/**
	 * Returns the live queue, not a copy, so changes made by the caller show up in the queue.
	 */
	public ArrayList<SoundObject> getSoundObjectList() {
		return soundObjectsList;
	}
	
	/**
	 * Pops the head of the queue. On an empty queue, ArrayList.get(0) throws
	 * IndexOutOfBoundsException, so callers must check the size first.
	 */
	public SoundObject getFirstSoundObjectItem() {
		SoundObject playSound = soundObjectsList.get(0);
		soundObjectsList.remove(0);
		return playSound;
	}
	
	/**
	 * Empties the queue without touching HeightLevelSound.
	 */
	public void setClearAllSoundObject() {
		soundObjectsList.clear();
	}
	
	/**
	 * Compares the new prompt only with the head, not with the rest of the queue. A strictly lower
	 * level empties the queue first, while an equal or higher level is appended. Example: head
	 * game_Light01 (7), new game_s12 (6); 7 > 6, so the queue becomes [game_s12]. Head game_s11
	 * (1), new game_Light02 (7); 1 > 7 is false, so game_Light02 waits behind it. On an empty
	 * queue the new prompt is simply added.
	 */
	public void joinNewVoice(SoundObject soundObject) {
		if(Variable.DEBUG_MODE) Log.d("SoundService","joinNewVoice soundPoolPlayer");
		// A voice with a lower level value than the queue head replaces the whole queue
		if (soundObjectsList.size() > 0
				&& soundObjectsList.get(0).getPriority_level() > soundObject.getPriority_level()) {
			if(Variable.DEBUG_MODE) Log.d("SoundService","soundPoolPlayer level height");
			soundObjectsList.clear();
			soundObjectsList.add(soundObject);
			HeightLevelSound = true;
			return;
		}
		soundObjectsList.add(soundObject);
	}
	
	
    /**
     * Priority levels used by joinNewVoice, where a smaller number is more urgent. The order runs
     * Prio_Slow 1, Prio_Step 2, Prio_Guide 3, literal 4, Rio_High_Guide 5, Prio_High_Slow 6,
     * Prio_Game 7.
     */
    private final static int Prio_Guide = 3;
    private final static int Rio_High_Guide = 5;
    private final static int Prio_Game = 7;
    private final static int Prio_Step = 2;
    private final static int Prio_High_Slow = 6;
    private final static int Prio_Slow = 1;
    
    
	int ready01;
	int start01;
	int cc;
	int dd;
	int ee;
	int ff;
	int gg;
	int aa;
	int bb;
	int cccc;
	int dddd;
	int eeee;
	int ggg;
	int aaa;
	int bbb;
	    
	/**
	 * Id of the last stream started by play or playSound. SoundPool returns 0 when a play fails.
	 */
	private int streamId ;
	
	/**
	 * Stops only the most recent effect stream, and does nothing at all in Japanese mode. Earlier
	 * streams that are still sounding are not tracked.
	 */
	public void setStop(){		
		if(IsJapanese)
			return;		
		soundPool.stop(streamId);
	}
	    
    /**
     * Releases soundPool, importantSoundPool and lightSoundPool. After soundPool.release() this object's soundPool can
     * no longer play, so no play call may follow.
     */
    public void release(){
		soundPool.release();
		importantSoundPool.release();
		lightSoundPool.release();
	}

    /**
     * Stores a flag that callers check. This class does not act on it itself.
     */
    public void setLockPrompt(boolean LockValue)
    {
    	IsLockPrompt = LockValue;
    }
    public boolean getLockPrompt()
    {
    	return IsLockPrompt;
    }

	/**
	 * Names each prompt for its SoundObject. prep is the codename that getSoundCodename gives most
	 * prompts when the language is "jp".
	 */
	public enum SoundCodename {
		S01,S01_SODA,	// 歡迎來認知訓練學院
		S02,S02_SODA,	// 依圖將其放在平板正確位置
		S02_1,	// 請點選下一步
		S03,S03_SODA,	// 請打開開關
		S03_1,	// 請點選下一步
		S04,	// 打開藍芽
		S05,	// 謝謝您
		S06,	// 歡迎您\我們先來試試身手吧
		S07,	// 歡迎回來\升級
		S08,
		S09,
		S10,
		S10_1,
		S11,
		S12,
		S13,
		S14,
		S15,
		S16,
		S16_1,
		S17,
		S18,	// 看看燈的順序
		S19,
		S20,
		S21,
		S22,
		S22_1,
		S23,
		S24,
		S25,
		S26,
		S27,
		S28,
		S29,
		Light01,	// 燈光第一聲
		Light02,	// 燈光第二聲
		Light03,	// 燈光第三聲
		Light04,	// 燈光第四聲
		Light05,	// 燈光第五聲
		Light06,	// 燈光第六聲
		Light07,	// 燈光第七聲
		Light08,	// 燈光第八聲
		Light09,	// 燈光第九聲
		Light10,	// 燈光第十聲
		ready,
		answer01,
		correct01,
		correct02,
		correct03,
		correct04,
		correct05,
		correct06,
		error01,
		error02,
		error03,
		error04,
		error05,
		prep,

	}
	
	/**
	 * Picks the codename stored in a SoundObject. Example: (S11, "jp") returns prep, (S11, any
	 * other language) returns S11, and (S29, "jp") returns S29 because the S29 check runs first.
	 */
	private SoundCodename getSoundCodename(SoundCodename SoundCodename_raw,String systemlanguage)
	{
		if(SoundCodename_raw.equals(SoundCodename.S29))
			return SoundCodename_raw;
		
		if(systemlanguage.contentEquals("jp"))
			return SoundCodename.prep;
		
		return SoundCodename_raw;
		
	}
	
	/**
	 * Repeats the constructor's language sync so that a language change can be picked up without
	 * rebuilding the object. It does not rebuild the SoundObjects, whose codenames were fixed at
	 * construction.
	 */
	public void UpdateSound()
	{
		Config config = Config.getInstance(Variable.NowActivity);
        String sysLanguage = Variable.getSysLanguage();
        int sysLanguageItem = config.getLanguageItem();
        systemLanguage = sysLanguage;
        systemLanguageItem = sysLanguageItem;
        
        // Same rule as in the constructor: a changed system language resets the stored item to 0
        // and saves the new language.
        if(!sysLanguage.contentEquals(config.getLanguage())){
        	config.setLanguageItem(0);
        	systemLanguageItem = 0;
            config.setLanguage(sysLanguage);
        }
        
        // Can only turn Japanese mode on. Switching away from "jp" later leaves IsJapanese true.
        if(sysLanguage.contentEquals("jp"))
        	IsJapanese = true;
		
	}
	
	public boolean getIsJapanese()
	{
		return IsJapanese;
	}	
	
	/**
	 * 0 plays click, and every other value, negatives included, plays press.
	 */
	public void play(int i){
		// The play arguments are left and right volume 1, priority 0, loop 0 (play once) and rate
		// 1 (normal speed).
		if(i==0)
			streamId = soundPool.play(click, 1, 1, 0, 0, 1);
		else
			streamId = soundPool.play(press, 1, 1, 0, 0, 1);
	}
	
	/**
	 * Maps a code to a loaded effect. Codes 0 and 1 play start and gameover, 13 to 27 play click,
	 * press and the loaded ids, and 28 and 29 play ready01 and start01. Any other code reaches the
	 * default branch, plays nothing and leaves streamId unchanged.
	 */
	public void playSound(int i){
		switch (i) {
			case 0:
				streamId = soundPool.play(start, 1, 1, 0, 0, 1);
				break;
			case 1:
				streamId = soundPool.play(gameover, 1, 1, 0, 0, 1);
				break;

			case 13:
				streamId = soundPool.play(click, 1, 1, 0, 0, 1);
				break;
			case 14:
				streamId = soundPool.play(press, 1, 1, 0, 0, 1);
				break;
			case 15:
				streamId = soundPool.play(cc, 1, 1, 0, 0, 1);
				break;
			case 16:
				streamId = soundPool.play(dd, 1, 1, 0, 0, 1);
				break;
			case 17:
				streamId = soundPool.play(ee, 1, 1, 0, 0, 1);
				break;
			case 18:
				streamId = soundPool.play(ff, 1, 1, 0, 0, 1);
				break;
			case 19:
				streamId = soundPool.play(gg, 1, 1, 0, 0, 1);
				break;

			case 20:
				streamId = soundPool.play(aa, 1, 1, 0, 0, 1);
				break;
			case 21:
				streamId = soundPool.play(bb, 1, 1, 0, 0, 1);
				break;
			case 22:
				streamId = soundPool.play(cccc, 1, 1, 0, 0, 1);
				break;
			case 23:
				streamId = soundPool.play(dddd, 1, 1, 0, 0, 1);
				break;
			case 24:
				streamId = soundPool.play(eeee, 1, 1, 0, 0, 1);
				break;
			case 25:
				streamId = soundPool.play(ggg, 1, 1, 0, 0, 1);
				break;

			case 26:
				streamId = soundPool.play(aaa, 1, 1, 0, 0, 1);
				break;
			case 27:
				streamId = soundPool.play(bbb, 1, 1, 0, 0, 1);
				break;

			// ready01 and start01 are only read here. This class never assigns them, so they hold
			// their int default 0.
			case 28:
				streamId = soundPool.play(ready01, 1, 1, 0, 0, 1);
				break;
			case 29:
				streamId = soundPool.play(start01, 1, 1, 0, 0, 1);
				break;

			default:
				break;

		}
	}
}
