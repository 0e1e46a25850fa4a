/*
 * Chooses the sound for one cue in the current app language and keeps its preloaded sound-pool
 * ids. The constructor stores a raw resource id per language. getPlayVoice and getPreloadedSound
 * use the same rule, Sound.systemLanguage first and then Sound.systemLanguageItem for Chinese
 * variants, to pick a resource id or a pool id. setPreloadedSound fills the pool ids through
 * SoundPoolPlay2 and havePreloaded checks them, so getPreloadedSound returns 0 until loading has
 * happened.
 */
package com.dalrito.data;

import com.dalrito.library.Sound;
import com.dalrito.library.SoundPoolPlay2;
import com.dalrito.library.Variable;

import java.io.Serializable;

public class SoundObject implements Serializable{
    private Sound.SoundCodename soundCodename;
    private int priority_level;
    private int lang_tw,lang_ch,lang_hk,lang_en,lang_jp;
    /**
     * When the language is neither "en" nor "jp", Sound.systemLanguageItem is compared with these
     * codes: 0 selects lang_ch, 2 selects lang_hk, and any other value, 1 included, selects
     * lang_tw.
     */
    private final int lang_Chinese = 0;
    private final int lang_Taiwanese = 1;
    private final int lang_Cantonese = 2;

    /**
     * These hold the pool ids returned by setPreloaded; 0 means that language's sound is not
     * loaded yet.
     */
    private int soundEN,soundTW,soundCH,soundHK,soundJP;

    private String lang_name = "";
    /**
     * Callers set this id; the class only stores it, and it starts at 0.
     */
    private int nowPlaySoundPoolId = 0;

    public SoundObject(int lang_tw, int lang_ch, int lang_hk, int lang_en, int lang_jp, Sound.SoundCodename soundCodename, String lang_name, int priority_level){
        this.lang_tw = lang_tw;
        this.lang_ch = lang_ch;
        this.lang_hk = lang_hk;
        this.lang_en = lang_en;
        this.lang_jp = lang_jp;

        this.lang_name = lang_name;

        this.soundCodename = soundCodename;
        this.priority_level = priority_level;
    }

    public void setNowPlaySoundPoolId(int nowPlaySoundPoolId) {
        this.nowPlaySoundPoolId = nowPlaySoundPoolId;
    }

    public int getNowPlaySoundPoolId() {
        return nowPlaySoundPoolId;
    }

    public Sound.SoundCodename getSoundCodename() {
        return soundCodename;
    }

    public int getPlayVoice(){
        if(Sound.systemLanguage.contentEquals("en")){
            return this.lang_en;
        }else if(Sound.systemLanguage.contentEquals("jp")){
            return this.lang_jp;
        }else{
            if(Sound.systemLanguageItem == lang_Chinese){
                return this.lang_ch;
            }else if(Sound.systemLanguageItem == lang_Cantonese){
                return this.lang_hk;
            }else{
                return this.lang_tw;
            }
        }
    }

        public int getPreloadedSound (){
        if(Sound.systemLanguage.contentEquals("en")){
            return this.soundEN;
        }else if(Sound.systemLanguage.contentEquals("jp")){
            return this.soundJP;
        }else{
            if(Sound.systemLanguageItem == lang_Chinese){
                return this.soundCH;
            }else if(Sound.systemLanguageItem == lang_Cantonese){
                return this.soundHK;
            }else{
                return this.soundTW;
            }
        }
    }

    /**
     * Loads through Variable.NowActivity, so an activity must be set first. The en and jp branches
     * load only while their id is still 0, and the last branch loads all three Chinese variants in
     * one call.
     */
    public void setPreloadedSound(SoundPoolPlay2 soundPoolPlay) {
        if(Sound.systemLanguage.contentEquals("en") && (this.soundEN == 0)){
            this.soundEN = soundPoolPlay.setPreloaded(Variable.NowActivity,this.lang_en);
        }else if(Sound.systemLanguage.contentEquals("jp") && (this.soundJP == 0)){
            this.soundJP = soundPoolPlay.setPreloaded(Variable.NowActivity,this.lang_jp);
        }else{
            this.soundTW = soundPoolPlay.setPreloaded(Variable.NowActivity,this.lang_tw);
            this.soundHK = soundPoolPlay.setPreloaded(Variable.NowActivity,this.lang_hk);
            this.soundCH = soundPoolPlay.setPreloaded(Variable.NowActivity,this.lang_ch);
        }
    }

    /**
     * For Chinese variants it returns true only when all three ids are non-zero, so a single
     * missing variant counts as not loaded.
     */
    public boolean havePreloaded(){
        if(Sound.systemLanguage.contentEquals("en")){
            return !(this.soundEN == 0);//還沒下載
        }else if(Sound.systemLanguage.contentEquals("jp")){
            return !(this.soundJP == 0);//還沒下載
        }else{
            return !((this.soundTW == 0) || (this.soundHK == 0) || (this.soundCH == 0));//還沒下載
        }
    }

    public int getPriority_level(){
        return this.priority_level;
    }

    public String getLang_name(){
        return this.lang_name;
    }
}
