/*
 * Maps player quality codes to display texts and back, and builds the definition choices for a
 * video from its bit streams. Only streams in the current stream's audio language count, and
 * quality type 9 is always skipped. HD2 and HD3 entries depend on MediaPlayerProxy support checks.
 * getDefinitions returns texts ordered by WeightedDefinition weight without duplicates, while
 * getDefinitionList returns raw quality codes in stream order.
 */
package com.youku.playerservice.util;

import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.uplayer.MediaPlayerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefinitionInfo {
    /**
     * Parallel to definition_text by index: for example, quality 4 pairs with "1080p" and 99 with
     * the last text. Both lookup directions scan by index.
     */
    private static final int[] definition_quality = {4, 0, 1, 2, 5, 3, 99};
    public static final String[] definition_text = { "1080p", "超清", "高清", "标清", "省流", "自动" ,"杜比"};

    /**
     * Linear scan; a code not in the table, such as 9, returns the empty string.
     */
    public static String getDefinitionTextByQuality(int video_format) {
        for (int i = 0; i < definition_quality.length; i++) {
            if (definition_quality[i] == video_format) {
                return definition_text[i];
            }
        }
        return "";
    }

    /**
     * Same lookup and result as getDefinitionTextByQuality.
     */
    public static String getDefinitionTextByFormat(int video_format) {
        for (int i = 0; i < definition_quality.length; i++) {
            if (definition_quality[i] == video_format) {
                return definition_text[i];
            }
        }
        return "";
    }

    /**
     * Returns an empty list for a null video or an empty stream list. Weights order the result:
     * Dolby 0, quality 4 gets 1, 0 gets 2, 1 gets 3, 2 gets 4 and 5 gets 5, and any other type is
     * dropped. For example, streams of quality 2, 1 and 4 with HD3 support give the texts for 4, 1
     * and 2, in that order.
     */
    public static List<String> getDefinitions(SdkVideoInfo videoInfo) {
        List<String> result = new ArrayList<>();
        if (videoInfo != null && !ListUtils.isEmpty(videoInfo.getBitStreamList())) {
            List<WeightedDefinition> weightedDefList = new ArrayList<>();
            List<BitStream> bitStreamList = videoInfo.getBitStreamList();
            //add the bitstreams under videoinfo
            for (BitStream bStream : bitStreamList) {
                // Requires getCurrentBitStream to be non-null whenever the stream list has
                // entries.
                if (bStream.getAudioLang().equals(videoInfo.getCurrentBitStream().getAudioLang())
                        && bStream.getQualityType() != 9) {
                    String definitionText = getDefinitionTextByQuality(bStream.getQualityType());
                    switch (bStream.getQualityType()) {
                        case 0:
                            if (MediaPlayerProxy.isHD2Supported()) {
                                weightedDefList.add(new WeightedDefinition(definitionText, 2));
                            }
                            break;
                        case 1:
                            weightedDefList.add(new WeightedDefinition(definitionText, 3));
                            break;
                        case 2:
                            weightedDefList.add(new WeightedDefinition(definitionText, 4));
                            break;
                        case 4:
                            if (MediaPlayerProxy.isHD3Supported()) {
                                weightedDefList.add(new WeightedDefinition(definitionText, 1));
                            }
                            break;
                        case 5:
                            weightedDefList.add(new WeightedDefinition(definitionText, 5));
                            break;
                    }
                }
            }
            if (videoInfo.isDolby() && MediaPlayerProxy.isHD3Supported()) {
                String definitionText = getDefinitionTextByQuality(99);
                weightedDefList.add(new WeightedDefinition(definitionText, 0));
            }
            // If a quality-4 stream already added "1080p", this second entry is removed by the
            // contains check below.
            if (videoInfo.hasHD3BitStream() && !videoInfo.containHD3PlayStream()) {
                if (MediaPlayerProxy.isHD3Supported()) {
                    String definitionText = getDefinitionTextByQuality(4);
                    weightedDefList.add(new WeightedDefinition(definitionText, 1));
                }
            }

            // Sort them by their weight
            if (!ListUtils.isEmpty(weightedDefList)) {
                Collections.sort(weightedDefList);
                for (WeightedDefinition wdef : weightedDefList) {
                    // Keeps the first, lowest-weight occurrence of each text, so names stay
                    // unique.
                    if (!result.contains(wdef.name)) result.add(wdef.name);
                }
            }
        }
        return result;
    }

    /**
     * Unlike getDefinitions, this keeps every quality type except 9, including 3 and unlisted
     * codes, in stream order and without removing duplicates. Only 0 and 4 are gated by HD2 and
     * HD3 support.
     */
    public static List<Integer> getDefinitionList(SdkVideoInfo videoInfo) {
        List<Integer> bitStreamTypeList = new ArrayList<>();

        if (videoInfo != null) {
            //add the bitstreams under videoinfo
            for (BitStream bStream : videoInfo.getBitStreamList()) {
                if (bStream.getAudioLang().equals(videoInfo.getCurrentBitStream().getAudioLang())
                        && bStream.getQualityType() != 9) {
                    switch (bStream.getQualityType()) {
                        case 0:
                            if (MediaPlayerProxy.isHD2Supported()) {
                                bitStreamTypeList.add(bStream.getQualityType());
                            }
                            break;
                        case 4:
                            if (MediaPlayerProxy.isHD3Supported()) {
                                bitStreamTypeList.add(bStream.getQualityType());
                            }
                            break;
                        default:
                            bitStreamTypeList.add(bStream.getQualityType());
                            break;
                    }
                }
            }

            if (videoInfo.hasHD3BitStream() && !videoInfo.containHD3PlayStream()) {
                if (MediaPlayerProxy.isHD3Supported()) {
                    bitStreamTypeList.add(4);
                }
            }

            // Quality 3 is appended only when there are at least two entries: [2, 1] becomes [2,
            // 1, 3], while [2] stays as it is.
            if (bitStreamTypeList.size() > 1) {
                bitStreamTypeList.add(3);
            }
        }
        return bitStreamTypeList;
    }

    /**
     * Reverse lookup by exact text; "1080p" returns 4, and unknown text returns -1.
     */
    public static int getDefinitionQualityByString(String defStr) {
        for (int i = 0; i < definition_text.length; i++) {
            if (definition_text[i].equals(defStr)) {
                return definition_quality[i];
            }
        }
        return -1;
    }
}
