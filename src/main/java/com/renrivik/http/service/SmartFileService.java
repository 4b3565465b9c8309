/*
 * Decorates a FileService so that requests for a signed file URL, full size or thumbnail, go
 * through the injected transform.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.SignedFileResponse;

import retrofit.http.Path;

import rx.Observable;

public class SmartFileService implements FileService
{

	private final TransformGenerator _transformGenerator;
	private final FileService _passthroughService;

	private SmartFileService(final FileService retrofitService,
	                         final TransformGenerator transformGenerator)
	{
		_passthroughService = retrofitService;
		_transformGenerator = transformGenerator;
	}

	/**
	 * The constructor is private; this factory is the only way to build one, and it returns the
	 * interface type.
	 */
	public static FileService from(final FileService realService,
	                               final TransformGenerator transformGenerator)
	{
		return new SmartFileService(realService, transformGenerator);
	}

	@Override
	public Observable<SignedFileResponse> getSignedFileUrl(@Path("id") final String fileId,
	                                                       @Path("thumbnail") final boolean isThumbnail)
	{
		// fileId and isThumbnail are forwarded unchanged; only the returned Observable is altered.
		return _passthroughService.getSignedFileUrl(fileId, isThumbnail)
		                          .compose(_transformGenerator.<SignedFileResponse>getTransform());
	}

}
