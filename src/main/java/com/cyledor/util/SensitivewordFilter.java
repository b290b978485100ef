package com.cyledor.util;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 基于DFA算法，进行敏感词过滤
 */
public class SensitivewordFilter {

    /**
     * Root of the word tree: nested maps keyed by Character, where a node whose "isEnd" value is
     * "1" ends a word.
     */
    public Map sensitiveWordMap = null;
    /**
     * 构造函数，初始化敏感词库
     * sensitiveWords 敏感词文本输入流
     */
    public SensitivewordFilter(InputStream sensitiveWords) {
        SensitiveWordInit sensitiveWordInit = new SensitiveWordInit();
        sensitiveWordMap = sensitiveWordInit.initKeyWord(sensitiveWords);
        // Construction fails on a null or empty map, so a filter is never built without words.
        if (null ==sensitiveWordMap||0==sensitiveWordMap.size()) {
            throw new IllegalArgumentException("the sensitiveWordMap is null or empty!");
        }
    }

    /**
     * 判断敏感词库是否为空
     *
     * @return 是/否
     */
    public boolean isEmptyList() {
        // The field is public, so it can still be replaced or cleared after construction.
        if (null ==sensitiveWordMap||0==sensitiveWordMap.size()) {
            return true;
        }
        return  false;
    }

    /**
     * 是否包含敏感词
     *
     * @param txt: 待校验的文本
     * @return 是/否
     */
    public boolean isContainSensitiveWord(String txt) {
        return isContainSensitiveWord(txt,MatchType.MAX);
    }

    /**
     * 是否包含敏感词
     *
     * @param txt:       待校验的文本
     * @param matchType: 匹配规则 是否返回最小长度的敏感词
     * @return 是/否
     */
    public boolean isContainSensitiveWord(String txt, MatchType matchType) {
        boolean flag = false;
        // A null text throws NullPointerException; an empty text returns false.
        for (int i = 0; i < txt.length(); i++) {
            int matchFlag = this.CheckSensitiveWord(txt, i, matchType); //判断是否包含敏感词
            System.out.println("CheckSensitiveWord flag - "+matchFlag);
            if (matchFlag > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取文本中的敏感词
     *
     * @param txt:       待校验的文本
     * @param matchType: 匹配规则 是否返回最小长度的敏感词
     * @return 文本中敏感词set
     */
    public Set<String> getSensitiveWord(String txt, MatchType matchType) {
        Set<String> sensitiveWordList = new HashSet<String>();
        for (int i = 0; i < txt.length(); i++) {
            int length = CheckSensitiveWord(txt, i, matchType);    //判断是否包含敏感词
            if (length > 0) {    //存在,加入list中
                sensitiveWordList.add(txt.substring(i, i + length));
                // Resumes right after the match, so overlapping words are not reported; a
                // 3-character match at i = 2 continues at i = 5.
                i = i + length - 1;    //减1的原因，是因为for会自增
            }
        }

        return sensitiveWordList;
    }

    /**
     * 逐条替换掉文本中的敏感词
     *
     * @param text:        文本
     * @param matchType:   匹配规则     是否返回最小长度的敏感词
     * @param replaceChar: 替换字符
     * @return 新文本
     */
    public String replaceSensitiveWord(String text, MatchType matchType, String replaceChar) {
        String resultTxt = text;
        Set<String> set = getSensitiveWord(text, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        while (iterator.hasNext()) {
            word = iterator.next();
            replaceString = getReplaceChars(replaceChar, word.length());
            // 按字面替换，敏感词和替换字符不作为正则表达式解析
            resultTxt = resultTxt.replace(word, replaceString);
        }

        return resultTxt;
    }

    /**
     * 获取替换字符串
     *
     * @param replaceChar
     * @param length
     * @return 特定字符替换后的文本
     */
    private String getReplaceChars(String replaceChar, int length) {
        // Repeats replaceChar length times: "*" with length 3 gives "***"; a length below 1 still
        // gives one copy.
        String resultReplace = replaceChar;
        for (int i = 1; i < length; i++) {
            resultReplace += replaceChar;
        }

        return resultReplace;
    }

    /**
     * 检查文字中是否包含敏感字符
     *
     * @param txt
     * @param beginIndex
     * @param matchType
     * @return 如果存在则返回敏感词字符的长度，不存在返回0
     * @see MatchType
     */
    @SuppressWarnings("rawtypes")
    public int CheckSensitiveWord(String txt, int beginIndex, MatchType matchType) {
        boolean flag = false;    //敏感词结束标识位
        int matchFlag = 0;     //匹配标识数默认为0
        int wordLength = 0;    //走到的最后一个词尾的长度
        char word;
        Map nowMap = sensitiveWordMap;
        for (int i = beginIndex; i < txt.length(); i++) {
            word = txt.charAt(i);
            // The char is autoboxed to Character, so tree keys must be Character for this lookup
            // to hit.
            nowMap = (Map) nowMap.get(word);     //获取指定key
            if (nowMap != null) {     //存在，则判断是否为最后一个
                matchFlag++;
                String end = "1";
                if (end.equals(nowMap.get("isEnd"))) {
                    flag = true;       //结束标志位为true
                    wordLength = matchFlag;
                    if (MatchType.MIN == matchType) {    //最小规则，直接返回,最大规则还需继续查找
                        break;
                    }
                }
            } else {
                // The walk stops at the first character with no child node.
                break;
            }
        }
        // 只算到最后一个词尾，匹配的总是词库中的词；未到词尾不算匹配
        matchFlag = wordLength;
        // 最大规则：长度不足2或未到词尾都不算匹配
        if (MatchType.MAX == matchType && (matchFlag < 2 || !flag)) {
            matchFlag = 0;
        }
        return matchFlag;
    }

    /**
     * MIN stops at the first word end reached; MAX keeps walking and takes the last word end.
     */
    public enum MatchType {
        /**
         * 最小匹配规则
         */
        MIN,
        /**
         * 最大匹配规则
         */
        MAX
    }
}
