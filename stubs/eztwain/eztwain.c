/*
 * Stand-in for the EZTwain library (Eztwain3) and a TWAIN scanner, built as libEztwain3.so so that the
 * scanner service can run where neither the library nor a scanner can be had. It exports the functions the
 * service calls, under their names and with their argument types (BOOL as int, handles as int).
 *
 * Sources: the names in the environment variable EZTWAIN_SOURCES (';'-separated), "Stand-in Scanner" when unset.
 * Feeder:  the *.jpg files in the folder named by EZTWAIN_FEEDER, in name order, read afresh each time the
 *          source is enabled. Each acquire decodes the next page into an image held by handle.
 * Images:  8-bit grey or 24-bit RGB pixels in memory; turned, tested for blankness, scaled, and written as
 *          JPEG (libjpeg), PNG (libpng) or an uncompressed baseline TIFF.
 * Settings are recorded and read back; there is no user interface and no upload of its own.
 */
#include <dirent.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include <jpeglib.h>
#include <png.h>

typedef int BOOL;
#define TRUE 1
#define FALSE 0

/* TWAIN protocol states */
enum { PRESESSION = 1, SM_LOADED = 2, SM_OPEN = 3, SOURCE_OPEN = 4, SOURCE_ENABLED = 5 };

/* codes of TWAIN_LastErrorCode */
enum { ERR_NONE, ERR_STATE, ERR_NO_SOURCE, ERR_NO_PAGE, ERR_BAD_IMAGE, ERR_FILE, ERR_FORMAT, ERR_VALUE, ERR_MEMORY };

/* pixel types */
enum { BW = 0, GRAY = 1, RGB = 2, CMYK = 5 };

#define DEFAULT_SOURCE "Stand-in Scanner"
#define MAX_IMAGES 4096
#define MAX_NAMES 64
#define NAME_LENGTH 256
#define MAX_SETTINGS 64

typedef struct {
	int width, height, channels; /* channels: 1 grey, 3 RGB */
	unsigned char *pixels;
} Image;

typedef struct {
	char name[NAME_LENGTH], value[NAME_LENGTH];
} Setting;

static Image *images[MAX_IMAGES];
static int state = PRESESSION;
static int lastError = ERR_NONE;

static char sourceNames[MAX_NAMES][NAME_LENGTH];
static int sourceCount, nextSource;
static char openSourceName[NAME_LENGTH];

static char **pages;
static int pageCount, nextPage;

static int pixelType = RGB, units, paperSize, bitDepth = 8, xferMech, xferCount = -1, autoScan, feeder = TRUE, duplex;
static int hideUI, multiTransfer, stopOnEmpty = TRUE, parentDisabled;
static double resolution = 200.0;
static int tiffCompression[CMYK + 1] = { 1, 1, 1, 1, 1, 1 };
static Setting capabilities[MAX_SETTINGS], formFields[MAX_SETTINGS], viewOptions[MAX_SETTINGS];
static int capabilityCount, formFieldCount, viewOptionCount;

static BOOL fail(int code) {
	lastError = code;
	return FALSE;
}

static int failed(int code) {
	lastError = code;
	return -1;
}

static BOOL record(Setting *table, int *count, const char *name, const char *value) {
	int i;
	for (i = 0; i < *count && strcmp(table[i].name, name) != 0; i++)
		;
	if (i == MAX_SETTINGS)
		return fail(ERR_MEMORY);
	snprintf(table[i].name, NAME_LENGTH, "%s", name);
	snprintf(table[i].value, NAME_LENGTH, "%s", value ? value : "");
	if (i == *count)
		(*count)++;
	return TRUE;
}

/* ---------- sources ---------- */

static void loadSources(void) {
	const char *list = getenv("EZTWAIN_SOURCES");
	const char *start;
	if (!list || !*list)
		list = DEFAULT_SOURCE;
	sourceCount = 0;
	for (start = list; *start && sourceCount < MAX_NAMES;) {
		size_t length = strcspn(start, ";");
		if (length > 0) {
			snprintf(sourceNames[sourceCount++], NAME_LENGTH, "%.*s", (int) length, start);
		}
		start += length;
		if (*start == ';')
			start++;
	}
}

/* ---------- feeder ---------- */

static int comparePaths(const void *a, const void *b) {
	return strcmp(*(char *const *) a, *(char *const *) b);
}

static void freePages(void) {
	int i;
	for (i = 0; i < pageCount; i++)
		free(pages[i]);
	free(pages);
	pages = NULL;
	pageCount = nextPage = 0;
}

/* Lists the *.jpg files of the feeder folder in name order; returns how many. */
static int listFeeder(char ***list) {
	const char *folder = getenv("EZTWAIN_FEEDER");
	DIR *directory = folder ? opendir(folder) : NULL;
	struct dirent *entry;
	int count = 0, capacity = 0;
	*list = NULL;
	if (!directory)
		return 0;
	while ((entry = readdir(directory)) != NULL) {
		size_t length = strlen(entry->d_name);
		if (length > 4 && strcasecmp(entry->d_name + length - 4, ".jpg") == 0) {
			if (count == capacity) {
				capacity = capacity ? capacity * 2 : 16;
				*list = realloc(*list, capacity * sizeof(char *));
			}
			(*list)[count] = malloc(strlen(folder) + length + 2);
			sprintf((*list)[count++], "%s/%s", folder, entry->d_name);
		}
	}
	closedir(directory);
	qsort(*list, count, sizeof(char *), comparePaths);
	return count;
}

/* ---------- images ---------- */

static Image *newImage(int width, int height, int channels) {
	Image *image = malloc(sizeof(Image));
	image->width = width;
	image->height = height;
	image->channels = channels;
	image->pixels = malloc((size_t) width * height * channels);
	return image;
}

static void freeImage(Image *image) {
	if (image) {
		free(image->pixels);
		free(image);
	}
}

static Image *imageOf(int hdib) {
	if (hdib < 1 || hdib > MAX_IMAGES || !images[hdib - 1]) {
		lastError = ERR_BAD_IMAGE;
		return NULL;
	}
	return images[hdib - 1];
}

static int handleOf(Image *image) {
	int i;
	for (i = 0; i < MAX_IMAGES; i++) {
		if (!images[i]) {
			images[i] = image;
			return i + 1;
		}
	}
	freeImage(image);
	lastError = ERR_MEMORY;
	return 0;
}

static int luminance(const unsigned char *pixel, int channels) {
	return channels == 1 ? pixel[0] : (299 * pixel[0] + 587 * pixel[1] + 114 * pixel[2]) / 1000;
}

/* Converts the image to the pixel type: BW as grey of 0 and 255 only, GRAY, or RGB. */
static Image *convert(Image *image, int type) {
	int channels = (type == BW || type == GRAY) ? 1 : 3;
	size_t i, count = (size_t) image->width * image->height;
	Image *result = newImage(image->width, image->height, channels);
	for (i = 0; i < count; i++) {
		const unsigned char *from = image->pixels + i * image->channels;
		unsigned char *to = result->pixels + i * channels;
		if (channels == 3) {
			to[0] = from[0];
			to[1] = from[image->channels == 3 ? 1 : 0];
			to[2] = from[image->channels == 3 ? 2 : 0];
		} else {
			int grey = luminance(from, image->channels);
			to[0] = type == BW ? (grey < 128 ? 0 : 255) : grey;
		}
	}
	freeImage(image);
	return result;
}

struct JpegError {
	struct jpeg_error_mgr manager;
	jmp_buf jump;
};

static void jpegFailed(j_common_ptr info) {
	longjmp(((struct JpegError *) info->err)->jump, 1);
}

static Image *readJpeg(const char *path) {
	struct jpeg_decompress_struct info;
	struct JpegError error;
	Image *volatile image = NULL;
	FILE *file = fopen(path, "rb");
	if (!file)
		return NULL;
	info.err = jpeg_std_error(&error.manager);
	error.manager.error_exit = jpegFailed;
	if (setjmp(error.jump)) {
		jpeg_destroy_decompress(&info);
		fclose(file);
		freeImage(image);
		return NULL;
	}
	jpeg_create_decompress(&info);
	jpeg_stdio_src(&info, file);
	jpeg_read_header(&info, TRUE);
	info.out_color_space = info.num_components == 1 ? JCS_GRAYSCALE : JCS_RGB;
	jpeg_start_decompress(&info);
	image = newImage(info.output_width, info.output_height, info.output_components);
	while (info.output_scanline < info.output_height) {
		JSAMPROW row = image->pixels + (size_t) info.output_scanline * image->width * image->channels;
		jpeg_read_scanlines(&info, &row, 1);
	}
	jpeg_finish_decompress(&info);
	jpeg_destroy_decompress(&info);
	fclose(file);
	return image;
}

static int writeJpeg(Image *image, const char *path) {
	struct jpeg_compress_struct info;
	struct JpegError error;
	FILE *file = fopen(path, "wb");
	if (!file)
		return -1;
	info.err = jpeg_std_error(&error.manager);
	error.manager.error_exit = jpegFailed;
	if (setjmp(error.jump)) {
		jpeg_destroy_compress(&info);
		fclose(file);
		return -1;
	}
	jpeg_create_compress(&info);
	jpeg_stdio_dest(&info, file);
	info.image_width = image->width;
	info.image_height = image->height;
	info.input_components = image->channels;
	info.in_color_space = image->channels == 1 ? JCS_GRAYSCALE : JCS_RGB;
	jpeg_set_defaults(&info);
	jpeg_set_quality(&info, 85, TRUE);
	jpeg_start_compress(&info, TRUE);
	while (info.next_scanline < info.image_height) {
		JSAMPROW row = image->pixels + (size_t) info.next_scanline * image->width * image->channels;
		jpeg_write_scanlines(&info, &row, 1);
	}
	jpeg_finish_compress(&info);
	jpeg_destroy_compress(&info);
	return fclose(file) == 0 ? 0 : -1;
}

static int writePng(Image *image, const char *path) {
	png_structp png;
	png_infop info;
	int y;
	FILE *file = fopen(path, "wb");
	if (!file)
		return -1;
	png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
	info = png ? png_create_info_struct(png) : NULL;
	if (!info || setjmp(png_jmpbuf(png))) {
		png_destroy_write_struct(&png, &info);
		fclose(file);
		return -1;
	}
	png_init_io(png, file);
	png_set_IHDR(png, info, image->width, image->height, 8, image->channels == 1 ? PNG_COLOR_TYPE_GRAY : PNG_COLOR_TYPE_RGB,
			PNG_INTERLACE_NONE, PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
	png_write_info(png, info);
	for (y = 0; y < image->height; y++)
		png_write_row(png, image->pixels + (size_t) y * image->width * image->channels);
	png_write_end(png, info);
	png_destroy_write_struct(&png, &info);
	return fclose(file) == 0 ? 0 : -1;
}

/* ---------- TIFF ---------- */

#define TIFF_ENTRIES 12
#define TIFF_HEADER 8
#define TIFF_IFD (2 + TIFF_ENTRIES * 12 + 4)
#define TIFF_EXTRA (6 + 8 + 8) /* BitsPerSample of RGB, XResolution, YResolution */
#define TIFF_DATA (TIFF_HEADER + TIFF_IFD + TIFF_EXTRA)

static unsigned char *put16(unsigned char *at, unsigned value) {
	at[0] = value & 0xff;
	at[1] = (value >> 8) & 0xff;
	return at + 2;
}

static unsigned char *put32(unsigned char *at, unsigned value) {
	return put16(put16(at, value & 0xffff), value >> 16);
}

static unsigned char *entry(unsigned char *at, unsigned tag, unsigned type, unsigned count, unsigned value) {
	at = put32(put16(put16(at, tag), type), count);
	return type == 3 && count == 1 ? put16(put16(at, value), 0) : put32(at, value);
}

/* Writes an uncompressed, single-strip, little-endian baseline TIFF of the image. */
static void writeTiff(Image *image, unsigned char *buffer) {
	enum { SHORT = 3, LONG = 4, RATIONAL = 5 };
	unsigned data = (unsigned) image->width * image->height * image->channels;
	unsigned extra = TIFF_HEADER + TIFF_IFD;
	unsigned dpi = resolution > 0 ? (unsigned) resolution : 200;
	unsigned char *at = buffer;
	*at++ = 'I';
	*at++ = 'I';
	at = put32(put16(at, 42), TIFF_HEADER);
	at = put16(at, TIFF_ENTRIES);
	at = entry(at, 256, LONG, 1, image->width);
	at = entry(at, 257, LONG, 1, image->height);
	at = image->channels == 1 ? entry(at, 258, SHORT, 1, 8) : entry(at, 258, SHORT, 3, extra);
	at = entry(at, 259, SHORT, 1, 1);
	at = entry(at, 262, SHORT, 1, image->channels == 1 ? 1 : 2);
	at = entry(at, 273, LONG, 1, TIFF_DATA);
	at = entry(at, 277, SHORT, 1, image->channels);
	at = entry(at, 278, LONG, 1, image->height);
	at = entry(at, 279, LONG, 1, data);
	at = entry(at, 282, RATIONAL, 1, extra + 6);
	at = entry(at, 283, RATIONAL, 1, extra + 14);
	at = entry(at, 296, SHORT, 1, 2);
	at = put32(at, 0);
	at = put16(put16(put16(at, 8), 8), 8);
	at = put32(put32(at, dpi), 1);
	at = put32(put32(at, dpi), 1);
	memcpy(at, image->pixels, data);
}

/* ---------- source manager and source ---------- */

void TWAIN_ApplicationLicense(const char *licensee, int registrationCode) {
	(void) licensee;
	(void) registrationCode;
}

BOOL TWAIN_IsAvailable(void) {
	return TRUE;
}

BOOL TWAIN_LoadSourceManager(void) {
	if (state < SM_LOADED)
		state = SM_LOADED;
	return TRUE;
}

BOOL TWAIN_OpenSourceManager(int hwnd) {
	(void) hwnd;
	if (state < SM_LOADED)
		return fail(ERR_STATE);
	if (state < SM_OPEN)
		state = SM_OPEN;
	return TRUE;
}

BOOL TWAIN_CloseSource(void) {
	nextPage = pageCount; /* the batch ends; its list is freed only by the next enable, so a scan on another thread never reads freed names */
	openSourceName[0] = '\0';
	if (state > SM_OPEN)
		state = SM_OPEN;
	return TRUE;
}

BOOL TWAIN_CloseSourceManager(int hwnd) {
	(void) hwnd;
	TWAIN_CloseSource();
	if (state > SM_LOADED)
		state = SM_LOADED;
	return TRUE;
}

BOOL TWAIN_UnloadSourceManager(void) {
	TWAIN_CloseSourceManager(0);
	state = PRESESSION;
	return TRUE;
}

void TWAIN_Shutdown(void) {
	TWAIN_UnloadSourceManager();
}

void TWAIN_DisableParent(BOOL disable) {
	parentDisabled = disable;
}

int TWAIN_State(void) {
	return state;
}

int TWAIN_LastErrorCode(void) {
	return lastError;
}

const char *TWAIN_DefaultSourceName(void) {
	loadSources();
	return sourceCount > 0 ? sourceNames[0] : "";
}

BOOL TWAIN_GetSourceList(void) {
	if (state < SM_OPEN)
		return fail(ERR_STATE);
	loadSources();
	nextSource = 0;
	return sourceCount > 0 ? TRUE : fail(ERR_NO_SOURCE);
}

const char *TWAIN_NextSourceName(void) {
	return nextSource < sourceCount ? sourceNames[nextSource++] : "";
}

BOOL TWAIN_OpenSource(const char *name) {
	int i;
	if (state < SM_OPEN)
		return fail(ERR_STATE);
	loadSources();
	for (i = 0; i < sourceCount; i++) {
		if (name && strcmp(sourceNames[i], name) == 0) {
			TWAIN_CloseSource();
			snprintf(openSourceName, NAME_LENGTH, "%s", name);
			state = SOURCE_OPEN;
			return TRUE;
		}
	}
	return fail(ERR_NO_SOURCE);
}

BOOL TWAIN_EnableSource(int hwnd) {
	(void) hwnd;
	if (state < SOURCE_OPEN)
		return fail(ERR_STATE);
	freePages();
	pageCount = listFeeder(&pages);
	state = SOURCE_ENABLED;
	return TRUE;
}

BOOL TWAIN_IsFeederLoaded(void) {
	char **list;
	int i, count;
	if (state < SOURCE_OPEN)
		return fail(ERR_STATE);
	count = listFeeder(&list);
	for (i = 0; i < count; i++)
		free(list[i]);
	free(list);
	return count > 0;
}

int TWAIN_Acquire(int hwnd) {
	Image *image;
	(void) hwnd;
	if (state < SOURCE_ENABLED)
		return fail(ERR_STATE);
	if (nextPage >= pageCount)
		return fail(ERR_NO_PAGE);
	image = readJpeg(pages[nextPage++]);
	if (!image)
		return fail(ERR_BAD_IMAGE);
	return handleOf(convert(image, pixelType));
}

BOOL TWAIN_IsDone(void) {
	return nextPage >= pageCount;
}

int TWAIN_DoSettingsDialog(int hwnd) {
	(void) hwnd;
	return 0; /* no user interface */
}

/* ---------- settings ---------- */

static BOOL negotiate(int *setting, int value) {
	if (state < SOURCE_OPEN)
		return fail(ERR_STATE);
	*setting = value;
	return TRUE;
}

BOOL TWAIN_SetCurrentPixelType(int type) {
	return type < BW || type > CMYK ? fail(ERR_VALUE) : negotiate(&pixelType, type);
}

BOOL TWAIN_SetPixelType(int type) {
	return TWAIN_SetCurrentPixelType(type);
}

BOOL TWAIN_SetUnits(int value) {
	return negotiate(&units, value);
}

BOOL TWAIN_SetResolution(double dpi) {
	if (dpi <= 0)
		return fail(ERR_VALUE);
	if (state < SOURCE_OPEN)
		return fail(ERR_STATE);
	resolution = dpi;
	return TRUE;
}

BOOL TWAIN_SetPaperSize(int value) {
	return negotiate(&paperSize, value);
}

BOOL TWAIN_SetBitDepth(int bits) {
	return negotiate(&bitDepth, bits);
}

BOOL TWAIN_SetAutoScan(BOOL value) {
	return negotiate(&autoScan, value);
}

BOOL TWAIN_SelectFeeder(BOOL value) {
	return negotiate(&feeder, value);
}

BOOL TWAIN_EnableDuplex(BOOL value) {
	return negotiate(&duplex, value);
}

BOOL TWAIN_IsDuplexEnabled(void) {
	return duplex;
}

BOOL TWAIN_SetXferMech(int mechanism) {
	return negotiate(&xferMech, mechanism);
}

int TWAIN_XferMech(void) {
	return xferMech;
}

BOOL TWAIN_SetXferCount(int count) {
	return negotiate(&xferCount, count);
}

BOOL TWAIN_SetCapability(int capability, double value) {
	char name[32], text[64];
	if (state < SOURCE_OPEN)
		return fail(ERR_STATE);
	snprintf(name, sizeof name, "%d", capability);
	snprintf(text, sizeof text, "%g", value);
	return record(capabilities, &capabilityCount, name, text);
}

void TWAIN_SetMultiTransfer(BOOL value) {
	multiTransfer = value;
}

void TWAIN_SetHideUI(BOOL hide) {
	hideUI = hide;
}

BOOL TWAIN_GetHideUI(void) {
	return hideUI;
}

void TWAIN_SetStopOnEmpty(BOOL value) {
	stopOnEmpty = value;
}

BOOL TWAIN_GetStopOnEmpty(void) {
	return stopOnEmpty;
}

BOOL TWAIN_SetTiffCompression(int type, int compression) {
	if (type < BW || type > CMYK)
		return fail(ERR_VALUE);
	tiffCompression[type] = compression;
	return TRUE;
}

int TWAIN_GetTiffCompression(int type) {
	return type < BW || type > CMYK ? fail(ERR_VALUE) : tiffCompression[type];
}

BOOL TWAIN_SetViewOption(const char *option, const char *value) {
	return option ? record(viewOptions, &viewOptionCount, option, value) : fail(ERR_VALUE);
}

BOOL TWAIN_ViewClose(void) {
	return TRUE;
}

/* ---------- upload ---------- */

BOOL UPLOAD_IsAvailable(void) {
	return TRUE;
}

BOOL UPLOAD_AddFormField(const char *name, const char *value) {
	return name ? record(formFields, &formFieldCount, name, value) : fail(ERR_VALUE);
}

const char *UPLOAD_Response(void) {
	return ""; /* the stand-in makes no upload, so there is no response */
}

/* ---------- images by handle ---------- */

int DIB_Size(int hdib) {
	Image *image = imageOf(hdib);
	if (!image)
		return 0;
	/* BITMAPINFOHEADER, the grey palette, and rows padded to 4 bytes */
	return 40 + (image->channels == 1 ? 256 * 4 : 0) + ((image->width * image->channels + 3) & ~3) * image->height;
}

int DIB_WriteToBuffer(int hdib, int format, unsigned char *buffer, int bufferSize) {
	Image *image = imageOf(hdib);
	int size;
	if (!image)
		return -1;
	if (format != 0)
		return failed(ERR_FORMAT);
	size = TIFF_DATA + image->width * image->height * image->channels;
	if (buffer && size <= bufferSize)
		writeTiff(image, buffer);
	return size;
}

int DIB_WriteToJpeg(int hdib, const char *path) {
	Image *image = imageOf(hdib);
	if (!image)
		return -1;
	return writeJpeg(image, path) == 0 ? 0 : failed(ERR_FILE);
}

int DIB_WriteToPng(int hdib, const char *path) {
	Image *image = imageOf(hdib);
	if (!image)
		return -1;
	return writePng(image, path) == 0 ? 0 : failed(ERR_FILE);
}

/* Makes a new image of the size given; each pixel is the average of the area it covers. */
int DIB_Thumbnail(int hdib, int width, int height) {
	Image *image = imageOf(hdib), *thumb;
	int x, y, c;
	if (!image)
		return 0;
	if (width < 1 || height < 1)
		return fail(ERR_VALUE);
	thumb = newImage(width, height, image->channels);
	for (y = 0; y < height; y++) {
		int y0 = y * image->height / height, y1 = (y + 1) * image->height / height;
		if (y1 <= y0)
			y1 = y0 + 1;
		for (x = 0; x < width; x++) {
			int x0 = x * image->width / width, x1 = (x + 1) * image->width / width, sx, sy;
			if (x1 <= x0)
				x1 = x0 + 1;
			for (c = 0; c < image->channels; c++) {
				long sum = 0;
				for (sy = y0; sy < y1; sy++)
					for (sx = x0; sx < x1; sx++)
						sum += image->pixels[((size_t) sy * image->width + sx) * image->channels + c];
				thumb->pixels[((size_t) y * width + x) * image->channels + c] = sum / ((long) (y1 - y0) * (x1 - x0));
			}
		}
	}
	return handleOf(thumb);
}

/* Turns the image by steps quarter turns, clockwise for positive steps. */
BOOL DIB_InPlaceRotate90(int hdib, int steps) {
	Image *image = imageOf(hdib);
	if (!image)
		return FALSE;
	for (steps = ((steps % 4) + 4) % 4; steps > 0; steps--) {
		Image *turned = newImage(image->height, image->width, image->channels);
		int x, y;
		for (y = 0; y < image->height; y++)
			for (x = 0; x < image->width; x++)
				memcpy(turned->pixels + ((size_t) x * turned->width + (image->height - 1 - y)) * image->channels,
						image->pixels + ((size_t) y * image->width + x) * image->channels, image->channels);
		free(image->pixels);
		*image = *turned;
		free(turned);
	}
	return TRUE;
}

/* A page is blank when the share of its dark pixels is under the darkness given. */
BOOL DIB_IsBlank(int hdib, double darkness) {
	Image *image = imageOf(hdib);
	size_t i, dark = 0, count;
	if (!image)
		return FALSE;
	count = (size_t) image->width * image->height;
	for (i = 0; i < count; i++)
		if (luminance(image->pixels + i * image->channels, image->channels) < 128)
			dark++;
	return (double) dark / count < darkness;
}

void DIB_Free(int hdib) {
	if (imageOf(hdib)) {
		freeImage(images[hdib - 1]);
		images[hdib - 1] = NULL;
	}
}

int DIB_InUseCount(void) {
	int i, count = 0;
	for (i = 0; i < MAX_IMAGES; i++)
		if (images[i])
			count++;
	return count;
}
