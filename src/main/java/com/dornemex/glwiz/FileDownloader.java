/*
 * Empty class with no fields or methods to call.
 */
package com.dornemex.glwiz;

public class FileDownloader {

}
