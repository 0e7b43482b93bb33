/*
 * Turns a recognition JSON response into a song record and fills in a cover image from Deezer.
 * fixResult chains two background steps: getResult parses the first matched song, then spiderPic
 * fetches Deezer track data through Api.getString and adds an image URL to the same object.
 * Identity is the recognition id alone, so equals and hashCode ignore time, collect state and all
 * other fields.
 */
package com.solnevik.musicrecognize.page.javabean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.musicrecognize.Api;
import com.solnevik.musicrecognize.core.utils.IFastJSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Describe:识别到的歌曲信息
 */
public class MusicResult implements IFastJSON
{
    private static final long serialVersionUID = 8829675621220483374L;

    public String id;
    public String title;//歌名
    public String singer; //歌手
    public long time;//识别时的时间戳，based on ms
    public String image;//歌曲图片地址
    public String extra;//识别返回的原始数据
    public String deezerId;//Deezer平台的歌曲ID
    public String spotifyId;
    public String youtubeId;

    /**
     * 在后台线程解析识别结果并抓取图片
     */
    public static Task<MusicResult> fixResult(final String res)
    {
        // Both steps run on the background executor, because spiderPic fetches data over the
        // network.
        return Task.call(new Callable<MusicResult>()
        {
            @Override
            public MusicResult call() throws Exception
            {
                return getResult(res);
            }
        }, Task.BACKGROUND_EXECUTOR)
        //用spider去加载图片,返回的还是先前放的result，只是图片链接可能会更新
        .continueWith(new Continuation<MusicResult, MusicResult>()
        {
            @Override
            public MusicResult then(Task<MusicResult> task) throws Exception
            {
                // A null parse skips the image fetch and passes null on to the caller.
                if(task!=null&&task.getResult()!=null)
                {
                    spiderPic(task.getResult());
                    return task.getResult();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public static MusicResult getResult(String res)
    {
        // Returns null for empty input, a missing status, a non-zero status code, or an empty
        // music list; only code 0 builds a result.
        if(TextUtils.isEmpty(res))
            return null;
        JSONObject jObject = JSON.parseObject(res);
        if(jObject==null)return null;
        JSONObject status = jObject.getJSONObject("status");//结果状态
        if(status==null) return null;
        if(status.getIntValue("code")==0)//识别成功
        {
            JSONObject metadata = jObject.getJSONObject("metadata");//歌曲数据集合
            if(metadata==null) return null;
            JSONArray musics = metadata.getJSONArray("music");//可能也是多个歌曲，取第一个
            if(musics==null|| musics.isEmpty())
                return null;
            JSONObject music = musics.getJSONObject(0);//最匹配的
            if(music==null)
                return null;
            String title = music.getString("title");//识别到的歌名
            String id = music.getString("acrid");//acrCloudId
            /*获取歌手*/
            String singer = "";
            // Artist names are joined with slashes: two artists A and B build "A/B/", then the
            // trailing slash is cut to give "A/B".
            JSONArray singers = music.getJSONArray("artists");
            if(singers!=null&&!singers.isEmpty())
            {
                StringBuilder builder = new StringBuilder();
                JSONObject tempArtist;
                for(int i = 0;i< singers.size();i++)
                {
                    tempArtist = singers.getJSONObject(i);
                    if(tempArtist!=null)
                    {
                        builder.append(tempArtist.getString("name"));
                        builder.append("/");
                    }
                }
                if(builder.length()>0)
                    singer = builder.substring(0,builder.length()-1);//去掉最后一个斜杠
            }
            // This also covers an artists array whose entries are all null.
            if(TextUtils.isEmpty(singer))
                singer = "未知";
            MusicResult result = new MusicResult();
            result.id = id;
            result.title = title;
            result.singer = singer;
            // The timestamp is the moment of parsing, not a time taken from the response.
            result.time = System.currentTimeMillis();
            // Keeps the whole raw response, not just the chosen song.
            result.extra = res;
            //获取各个音乐平台的ID信息
            JSONObject em = music.getJSONObject("external_metadata");
            // Each platform id is optional; a missing block leaves that field null.
            if(em!=null)
            {

                JSONObject deezer = em.getJSONObject("deezer");
                if(deezer!=null)
                {
                    JSONObject deezertrack = deezer.getJSONObject("track");
                    if(deezertrack!=null)
                        result.deezerId = deezertrack.getString("id");
                }
                JSONObject spotify = em.getJSONObject("spotify");
                if(spotify!=null)
                {
                    JSONObject spotifytrack = spotify.getJSONObject("track");
                    if(spotifytrack!=null)
                        result.spotifyId = spotifytrack.getString("id");
                }
                JSONObject youtube = em.getJSONObject("youtube");
                if(youtube!=null)
                    result.youtubeId = youtube.getString("vid");
            }
            return result;
        }
        else
            return null;
    }

    /**
     * 根据deezer的id爬取图片
     */
    private static void spiderPic(MusicResult result)
    {
        // Only songs with a Deezer id get an image, and the URL is built from that id.
        if(!TextUtils.isEmpty(result.deezerId)){
            String json = Api.getString("http://api.deezer.com/track/" + result.deezerId);
            if(!TextUtils.isEmpty(json))
            {
                JSONObject jsonObject = JSON.parseObject(json);
                if(jsonObject!=null)
                {
                    JSONArray contributors = jsonObject.getJSONArray("contributors");
                    if(contributors!=null&&!contributors.isEmpty())
                    {
                        // Takes the first contributor's picture, preferring picture_big, then
                        // picture_medium, then picture; if none is present, image stays unchanged.
                        JSONObject temp = contributors.getJSONObject(0);
                        if(temp.containsKey("picture_big"))
                            result.image = temp.getString("picture_big");
                        else if(temp.containsKey("picture_medium"))
                            result.image = temp.getString("picture_medium");
                        else if(temp.containsKey("picture"))
                            result.image = temp.getString("picture");
                    }
                }
            }
        }
    }

    /**
     * Parsing never sets this; FloatWindow sets it after a collection lookup, and it takes no part
     * in equality.
     */
    public boolean isCollect = false;

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(!(o instanceof MusicResult))
            return false;

        // TextUtils.equals treats two null ids as equal, and hashCode maps a null id to 0, so the
        // two stay consistent.
        return TextUtils.equals(this.id, ((MusicResult) o).id);
    }

    @Override
    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }


    /**
     * 获取自定义格式的数据,其中时间按照传入的Pattern转换
     */
    public String getFormatData(String pattern)
    {
        // Each call makes a new formatter with the default locale and formats the stored
        // millisecond time with the given pattern.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        date.setTime(time);
        return sDateFormat.format(date);
    }
}
