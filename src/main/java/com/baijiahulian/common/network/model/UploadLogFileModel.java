/*
 * Empty model, so Gson parsing into it keeps no fields from the response.
 */
package com.baijiahulian.common.network.model;

public class UploadLogFileModel implements ResponseModel {}
