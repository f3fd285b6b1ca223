/*
 * Builds resized-image URLs by appending an OSS x-oss-process resize parameter to http(s)
 * addresses; the two methods differ only in the mode, m_fixed or m_lfit. Null returns null, and
 * any other scheme is returned unchanged.
 */
package com.baijiahulian.pay.sdk.image;

public class OssImageUrl {

    /**
     * 为http(s)地址追加OSS固定宽高缩放参数 (m_fixed)
     * @param url 图片地址，非http(s)地址原样返回
     * @param width 目标宽
     * @param height 目标高
     * @return 追加缩放参数后的OSS图片URL
     */
    public static String toFixedSizeUrl(String url, int width, int height){
        if (url == null) {
            return null;
        }
        // The scheme test is case-sensitive, so a URL starting with HTTP: is returned as is.
        if (url.startsWith("http:") || url.startsWith("https:")){
            StringBuilder sb = new StringBuilder(url);
            // Joining with & when a query already exists keeps earlier parameters; for an http URL
            // ending a.png?v=1 with width 200 and height 100, the result ends
            // ?v=1&x-oss-process=image/resize,m_fixed,h_100,w_200.
            if (url.indexOf("?") > -1) {
                sb.append("&");
            }else {
                sb.append("?");
            }
            sb.append("x-oss-process=image/resize,m_fixed,h_")
                    .append(height)
                    .append(",w_")
                    .append(width);
            return sb.toString();
        }

        return url;
    }

    /**
     * 为http(s)地址追加OSS等比缩放参数 (m_lfit)
     * @param url 图片地址，非http(s)地址原样返回
     * @param width 目标宽
     * @param height 目标高
     * @return 追加缩放参数后的OSS图片URL
     */
    public static String toLimitFitUrl(String url, int width, int height){
        if (url == null) {
            return null;
        }
        if (url.startsWith("http:") || url.startsWith("https:")){
            StringBuilder sb = new StringBuilder(url);
            if (url.indexOf("?") > -1) {
                sb.append("&");
            }else {
                sb.append("?");
            }
            sb.append("x-oss-process=image/resize,m_lfit,h_")
                    .append(height)
                    .append(",w_")
                    .append(width);
            return sb.toString();
        }

        return url;
    }
}
