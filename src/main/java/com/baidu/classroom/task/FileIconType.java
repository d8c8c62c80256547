/*
 * Chooses a file-type icon by testing the lower-cased file name and URL against a fixed chain of
 * extensions, returning the first icon that matches or a generic icon when none does. Several
 * extensions share one icon: word, excel, ppt, archive, picture and a video icon that audio files
 * also use.
 */
package com.baidu.classroom.task;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class FileIconType {
	/**
	 * 根据文件名或路径的后缀获取文件类型图标.
	 */

	public static Drawable getFileIcon(Context content, String fileName, String url) {

// 		根据文件名设置文件图标
 		String file_name = (fileName == null ? "":fileName.toLowerCase());
 		String get_url = (url == null ? "":url.toLowerCase());

 		Drawable drawable;

 		// Each test accepts a match in either string, and the first test that passes wins. So a
 		// name ending ".txt" with a URL ending ".pdf" gets the text icon, because .txt is tested
 		// earlier.
 		if (file_name.endsWith(".txt") || get_url.endsWith(".txt")) {
 			drawable = content.getResources().getDrawable(R.drawable.file_type_text);
 		} else {
 			if (file_name.endsWith(".zip") || get_url.endsWith(".zip")) {
 				drawable = content.getResources().getDrawable(R.drawable.file_type_zip);
 			} else {
 				if (file_name.endsWith(".xls") || get_url.endsWith(".xls")) {
 					drawable = content.getResources().getDrawable(R.drawable.file_type_excel);
 				} else {
 					if (file_name.endsWith(".pdf") || get_url.endsWith(".pdf")) {
 						drawable = content.getResources().getDrawable(R.drawable.file_type_pdf);
 					} else {
 						if (file_name.endsWith(".ppt") || get_url.endsWith(".ppt")) {
 							drawable = content.getResources().getDrawable(R.drawable.file_type_ppt);
 						} else {
 							if (file_name.endsWith(".doc") || get_url.endsWith(".doc")) {
 								drawable = content.getResources().getDrawable(R.drawable.file_type_word);
 							} else {
 								// Needs its own test because "a.docx" does not end with ".doc";
 								// .pptx and .xlsx below are handled the same way.
 								if (file_name.endsWith(".docx") || get_url.endsWith(".docx")) {
 									drawable = content.getResources().getDrawable(R.drawable.file_type_word);
 								} else {
 									if (file_name.endsWith(".pptx") || get_url.endsWith(".pptx")) {
 										drawable = content.getResources().getDrawable(R.drawable.file_type_ppt);
 									} else {
 										if (file_name.endsWith(".xlsx") || get_url.endsWith(".xlsx")) {
 											drawable = content.getResources().getDrawable(R.drawable.file_type_excel);
 										} else {
 											if (file_name.endsWith(".rar") || get_url.endsWith(".rar")) {
 												drawable = content.getResources().getDrawable(R.drawable.file_type_zip);
 											} else {
 												if (file_name.endsWith(".mp4") || get_url.endsWith(".mp4")) {
 													drawable = content.getResources().getDrawable(R.drawable.file_type_video);
 												} else {
 													if (file_name.endsWith(".flv") || get_url.endsWith(".flv")) {
 														drawable = content.getResources().getDrawable(R.drawable.file_type_video);
 													} else {
 														// Audio extensions .mp3 and .amr map to the same
 														// video icon as .mp4 and .flv.
 														if (file_name.endsWith(".mp3") || get_url.endsWith(".mp3")) {
 															drawable = content.getResources().getDrawable(R.drawable.file_type_video);
 														} else {
 															if (file_name.endsWith(".amr") || get_url.endsWith(".amr")) {
 																drawable = content.getResources().getDrawable(R.drawable.file_type_video);
 															} else {
 																if (file_name.endsWith(".png") || get_url.endsWith(".png")) {//URL含有特定的图片后缀名
 																	drawable = content.getResources().getDrawable(R.drawable.file_type_pic);
 																} else {
 																	if (file_name.endsWith(".jpg") || get_url.endsWith(".jpg")) {//URL含有特定的图片后缀名
 																		drawable = content.getResources().getDrawable(R.drawable.file_type_pic);
 																	} else {
 																		if (file_name.endsWith(".jpeg") || get_url.endsWith(".jpeg")) {//URL含有特定的图片后缀名
 																			drawable = content.getResources().getDrawable(R.drawable.file_type_pic);
 																		} else {
 																			if (file_name.endsWith(".bmp") || get_url.endsWith(".bmp")) {//URL含有特定的图片后缀名
 																				drawable = content.getResources()
 																						.getDrawable(R.drawable.file_type_pic);
 																			} else {
 																				if (file_name.endsWith(".gif") || get_url.endsWith(".gif")) {//URL含有特定的图片后缀名
 																					drawable = content.getResources()
 																							.getDrawable(R.drawable.file_type_pic);
 																				} else {
 																					// .km is given the archive icon.
 																					if (file_name.endsWith(".km") || get_url.endsWith(".km")) {
 																						drawable = content.getResources()
 																								.getDrawable(R.drawable.file_type_zip);
 																					} else {
 																						// Fallback for any other extension, and for the case
 																						// where both name and URL are null or empty.
 																						drawable = content.getResources()
 																								.getDrawable(R.drawable.file_type_unknown);
 																					}
 																				}
 																			}
 																		}
 																	}
 																}
 															}
 														}
 													}
 												}
 											}
 										}
 									}
 								}
 							}
 						}
 					}
 				}
 			}
 		}
 		return drawable;
	}



}
