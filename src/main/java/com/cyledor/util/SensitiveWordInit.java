/*
 * Builds a character trie from a word list so text can be scanned one character at a time. Each
 * trimmed, non-blank line becomes one path of nested maps from the returned root. Words that share
 * a prefix share its nodes, and the node at a word's last character is marked as an end. Only
 * initKeyWord is involved, and it closes the stream when done.
 */
package com.cyledor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 初始化敏感词库，将敏感词加入到HashMap中，构建DFA算法模型
 */
public class SensitiveWordInit {

    /**
     * 读取敏感词库（UTF-8，每行一个词），构建词树：以Character为键的嵌套Map，
     * 节点的"isEnd"为"1"表示一个词在此结束，否则为"0"
     *
     * @param sensitiveWords 敏感词文本输入流
     * @return 词树的根；读取失败时为已读到的部分
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map initKeyWord(InputStream sensitiveWords) {
        Map sensitiveWordMap = new HashMap();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(sensitiveWords, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Leading and trailing spaces are dropped, so " ab " and "ab" are one word. Blank
                // lines are skipped, so the root itself is never marked as an end.
                String word = line.trim();
                if (word.isEmpty()) {
                    continue;
                }
                Map nowMap = sensitiveWordMap;
                for (int i = 0; i < word.length(); i++) {
                    Character key = word.charAt(i);
                    // The "isEnd" String key never matches a Character key, so flags and children
                    // can share one map.
                    Map nextMap = (Map) nowMap.get(key);
                    if (nextMap == null) {
                        nextMap = new HashMap();
                        // A new node is not yet an end. A later word may mark it.
                        nextMap.put("isEnd", "0");
                        nowMap.put(key, nextMap);
                    }
                    nowMap = nextMap;
                }
                // Marking works whatever the order: after "abc" and then "ab", node b becomes "1"
                // and node c stays "1".
                nowMap.put("isEnd", "1");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sensitiveWordMap;
    }
}
